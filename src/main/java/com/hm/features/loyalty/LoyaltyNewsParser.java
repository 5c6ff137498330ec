/*
 * Parses the loyalty news feed into LoyaltyItem objects, reading the "news" array and converting
 * each entry in parseNewsItem. The constructor decides once whether the large or small image field
 * is read. Items from each handleJsonData call are appended to the list that getNews returns, and
 * entries that fail to parse are logged and skipped.
 */
package com.hm.features.loyalty;

import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyNewsParser implements JsonHandler
{
    private static final String NEWS = "news";

    private static final String TITLE = "title";
    private static final String VIGNETTE = "vignette";
    private static final String PREAMBLE = "preamble";
    private static final String LINK = "link";
    private static final String LINK_TEXT = "linkText";

    private static final String IMAGE_LARGE = "imageLarge";
    private static final String IMAGE_SMALL = "imageSmall";

    /**
     * Filled by handleJsonData and handed out directly by getNews.
     */
    private final List<LoyaltyItem> mNews = new ArrayList<>();

    private String mImageKey;

    public LoyaltyNewsParser (final boolean useLargeImages)
    {
        if (useLargeImages)
        {
            mImageKey = IMAGE_LARGE;
        }
        else
        {
            mImageKey = IMAGE_SMALL;
        }
    }

    @Override
    public void handleJsonData (final String data) throws JSONException
    {
        JSONObject rootObject = new JSONObject(data);
        // A missing "news" array throws out of handleJsonData, while a bad entry only drops that
        // entry.
        JSONArray jsonNews = rootObject.getJSONArray(NEWS);
        for (int i = 0; i < jsonNews.length(); i++)
        {
            JSONObject jsonItem = (JSONObject) jsonNews.get(i);
            try
            {
                LoyaltyItem item = parseNewsItem(jsonItem);
                mNews.add(item);
            }
            catch (JSONException e)
            {
                DebugUtils.error("Failed to parse loyalty news item.", e);
            }
        }
    }

    private LoyaltyItem parseNewsItem (final JSONObject jsonItem) throws JSONException
    {
        // The link is the only required field; without it the whole entry is skipped.
        final String link = getRequiredString(jsonItem, LINK);
        LoyaltyItem item = new LoyaltyItem(link);
        String string = getString(jsonItem, VIGNETTE);
        if (string != null)
        {
            item.setVignette(string);
        }
        string = getString(jsonItem, PREAMBLE);
        if (string != null)
        {
            item.setPreamble(string);
        }
        string = getString(jsonItem, TITLE);
        if (string != null)
        {
            item.setTitle(string);
        }
        string = getString(jsonItem, mImageKey);
        if (string != null)
        {
            item.setImageUrl(string);
        }
        string = getString(jsonItem, LINK_TEXT);
        if (string != null)
        {
            item.setLinkText(string);
        }

        return item;
    }

    /**
     * Throws both when the key is absent, from getString, and when the value is empty, so ""
     * counts as missing.
     */
    private String getRequiredString (final JSONObject rootObject, final String name) throws JSONException
    {
        String string = rootObject.getString(name);
        if (string == null || string.isEmpty())
        {
            throw new JSONException(name + " must not be null");
        }
        return string;
    }

    /**
     * Turns any missing or empty value into null, which parseNewsItem uses to leave that item
     * field unset.
     */
    private String getString (final JSONObject rootObject, final String name)
    {
        String string = null;
        try
        {
            string = getRequiredString(rootObject, name);
        }
        catch (JSONException e)
        {
            // value not set, that's ok.
        }
        return string;
    }

    public List<LoyaltyItem> getNews ()
    {
        return mNews;
    }
}
