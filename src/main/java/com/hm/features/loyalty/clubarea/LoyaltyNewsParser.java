/*
 * Turns a JSON document with a "news" array into LoyaltyItem objects, one per entry, and keeps
 * them in a list that getNews returns. The constructor picks once which image field is read for
 * every item. Each entry must have a non-empty link, and the other fields are copied only when
 * they are present and non-empty. A bad entry is logged and skipped so the rest still load, while
 * a malformed root or a missing "news" array fails the whole call.
 */
package com.hm.features.loyalty.clubarea;

import com.hm.features.loyalty.LoyaltyItem;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyNewsParser implements JsonHandler {

  private static final String IMAGE_LARGE = "imageLarge";
  private static final String IMAGE_SMALL = "imageSmall";
  private static final String TITLE = "title";
  private static final String LINK_TEXT = "linkText";
  private static final String LINK = "link";
  private static final String PREAMBLE = "preamble";
  private static final String VIGNETTE = "vignette";
  private static final String NEWS = "news";

  /**
   * Every handleJsonData call appends to this list and nothing clears it, so parsing twice with
   * one instance keeps both results.
   */
  private final List<LoyaltyItem> mNews = new ArrayList<LoyaltyItem>();
  private String mImageKey;

  public LoyaltyNewsParser(boolean useLargeImage) {
    if (useLargeImage) {
      mImageKey = IMAGE_LARGE;
    } else {
      mImageKey = IMAGE_SMALL;
    }
  }

  @Override
  public void handleJsonData(String jsonData) throws JSONException {

    JSONObject obj = new JSONObject(jsonData);
    JSONArray newsArray = obj.getJSONArray(NEWS);

    for (int i = 0; i < newsArray.length(); i++) {
      JSONObject news = (JSONObject) newsArray.get(i);
      try {
        LoyaltyItem newsItem = parseNewsItem(news);
        mNews.add(newsItem);
      } catch (JSONException e) {
        DebugUtils.error("Failed to parse loyalty news item.", e);
      }
    }
  }

  private LoyaltyItem parseNewsItem(JSONObject newsJson) throws JSONException {
    String link = getRequiredString(newsJson, LINK);

    LoyaltyItem news = new LoyaltyItem(link);

    String vignette = getString(newsJson, VIGNETTE);
    if (vignette != null) {
      news.setVignette(vignette);
    }

    String preamble = getString(newsJson, PREAMBLE);
    if (preamble != null) {
      news.setPreamble(preamble);
    }

    String title = getString(newsJson, TITLE);
    if (title != null) {
      news.setTitle(title);
    }

    String imageUrl = getString(newsJson, mImageKey);
    if (imageUrl != null) {
      news.setImageUrl(imageUrl);
    }

    String linkText = getString(newsJson, LINK_TEXT);
    if (linkText != null) {
      news.setLinkText(linkText);
    }

    return news;
  }

  private String getRequiredString(JSONObject newsJson, String key) throws JSONException {
    String value = newsJson.getString(key);
    // An empty link is rejected the same way as a missing one, which org.json getString reports by
    // throwing.
    if (value == null || value.isEmpty()) {
      throw new JSONException(key + " must not be null");
    }
    return value;
  }

  /**
   * Missing and empty keys both come back as null here, so parseNewsItem leaves the matching
   * setter uncalled.
   */
  private String getString(JSONObject newsJson, String key) {
    try {
      return getRequiredString(newsJson, key);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * @return list of news parsed from json source.
   */
  public List<LoyaltyItem> getNews() {
    return mNews;
  }

}
