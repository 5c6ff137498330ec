/*
 * Turns the inspiration menu XML into a list of InspirationMenuItem. Text from each child element
 * is collected into mCurrentItem, which is cleared when a menuItem element starts. When the
 * menuItem closes, colours are resolved with resource defaults and the image URL is extended with
 * the scheme and tile size. An item is added only if it has both a link and a name. Callers read
 * getMenuItems once parsing has finished.
 */
package com.hm.features.inspiration;

import android.content.Context;

import com.hm.R;
import com.hm.preview.PreviewUtils;
import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InspirationParser extends BaseParser {

    private Context mContext;

    private static final String KEY_MENU_ITEM = "menuItem";
    private static final String KEY_NAME = "name";
    private static final String KEY_TEXT_COLOR = "labelTextColor";
    private static final String KEY_BACKGROUND_COLOR = "labelBackgroundColor";
    private static final String KEY_LABEL = "labelText";
    private static final String KEY_IMAGE_URL = "url";
    private static final String KEY_LINK = "link";

    private final ArrayList<InspirationMenuItem> mMenuItems = new ArrayList<InspirationMenuItem>();

    /**
     * One map is reused for every menuItem. Values stay in it until the next menuItem start clears
     * them.
     */
    private HashMap<String, String> mCurrentItem = new HashMap<String, String>();

    private final int mDefaultTextColor;
    private final int mDefaultBgColor;
    private final int mImageWidth;
    private final int mImageHeight;

    /**
     * The width and height are the fragment's measured tile size and end up in each image URL.
     */
    public InspirationParser(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mDefaultTextColor = mContext.getResources().getColor(R.color.store_front_default_text);
        mDefaultBgColor = mContext.getResources().getColor(R.color.store_front_default_text_background);
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
    }

    @Override
    public void startElement(String nsURL, String localName, String qName, Attributes attrs) {
        if (KEY_MENU_ITEM.equals(localName)) {
            mCurrentItem.clear();
        }
    }

    @Override
    public void endElement(String aTag, String aContent) throws SAXException {
        if (KEY_MENU_ITEM.equals(aTag)) {
            int textColor = getColor(KEY_TEXT_COLOR);
            int bgColor = getColor(KEY_BACKGROUND_COLOR);
            String imageUrl = buildWideImageUrl(mCurrentItem.get(KEY_IMAGE_URL));
            String link = mCurrentItem.get(KEY_LINK);
            String name = mCurrentItem.get(KEY_NAME);
            // Items missing a link or a name are skipped without an error. A missing label stays
            // null and is allowed.
            if (link != null && name != null) {
                InspirationMenuItem menuItem = new InspirationMenuItem(name, mCurrentItem.get(KEY_LABEL), textColor, bgColor, link, imageUrl);
                mMenuItems.add(menuItem);
            }
        } else if (KEY_LABEL.equals(aTag)) {
            mCurrentItem.put(KEY_LABEL, aContent);
        } else if (KEY_TEXT_COLOR.equals(aTag)) {
            mCurrentItem.put(KEY_TEXT_COLOR, aContent);
        } else if (KEY_BACKGROUND_COLOR.equals(aTag)) {
            mCurrentItem.put(KEY_BACKGROUND_COLOR, aContent);
        } else if (KEY_LINK.equals(aTag)) {
            mCurrentItem.put(KEY_LINK, aContent);
        } else if (KEY_IMAGE_URL.equals(aTag)) {
            mCurrentItem.put(KEY_IMAGE_URL, aContent);
        } else if (KEY_NAME.equals(aTag)) {
            mCurrentItem.put(KEY_NAME, aContent);
        }
    }

    public ArrayList<InspirationMenuItem> getMenuItems() {
        return mMenuItems;
    }

    private String buildWideImageUrl(String imageUrl) {
        // A null URL stays null. Otherwise the result is the scheme, the URL, the size tag
        // formatted with the width and height as strings (such as "1080" and "320"), and the
        // teaser chain, with spaces then replaced by '+'.
        return imageUrl == null ? null : (PreviewUtils.getScheme(mContext)
                + imageUrl
                + mContext.getString(R.string.lp_size_tag,
                Integer.toString(mImageWidth),
                Integer.toString(mImageHeight))
                + mContext.getString(R.string.lp_large_teaser_chain)).replace(" ", "+");
    }

    private int getColor(String key) {
        int result;
        String colorString = mCurrentItem.get(key);
        if (colorString != null) {
            try {
                // For example, "#FF0000" parses to 0xFF0000, which is no more than 0xFFFFFF, so
                // alpha 0xFF is added to give 0xFFFF0000. "80FF0000" keeps its 0x80 alpha through
                // the int cast. An explicit 00 alpha also parses to 0xFFFFFF or less and becomes
                // opaque.
                long value = Long.parseLong(colorString.replace("#", ""), 16);
                result = (int) value;
                // this is a one color only HEX value without the leading alpha
                if (value <= 0xFFFFFF) {
                    // no alpha given, make it fully opaque
                    result |= 0xFF << 24;
                }
            } catch (NumberFormatException e) {
                // Text that isn't hexadecimal falls back to the default colour for this key.
                result = getDefaultColor(key);
            }

        } else {
            result = getDefaultColor(key);
        }

        return result;
    }

    /**
     * The background key gets the background default; every other key gets the text default.
     */
    private int getDefaultColor(String key) {
        return KEY_BACKGROUND_COLOR.equals(key) ? mDefaultBgColor : mDefaultTextColor;
    }

    /**
     * Nothing is left to finish at the end of the document, because each item is added when its
     * menuItem element closes.
     */
    @Override
    public void endDocument() {
        // Do nothing
    }
}
