/*
 * Turns raw string values from campaign API data into values read from Android resources: color
 * strings, integer sizes for free-text padding and margin, and font path strings. The outer class
 * builds one color mapper, a vertical and a horizontal size mapper, and one font mapper from the
 * same Context, then forwards each call to one of them. Each mapper answers from the Context's
 * resources. Null or unrecognised input falls back to a default resource rather than failing.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.util;

import android.content.Context;

import com.hm.R;

import java.util.HashMap;
import java.util.Map;

public class CampaignAPIValueMapper {

    private final CampaignColorMapper mColorMapper;
    /**
     * Two instances of the same class that differ only in their table of size resource ids.
     */
    private final CampaignSizeMapper mCampaignVerticalSizeMapper;
    private final CampaignSizeMapper mCampaignHorizontalSizeMapper;

    private final FontMapper mFontMapper;

    public CampaignAPIValueMapper(Context context) {

        mColorMapper = new CampaignColorMapper(context);
        mCampaignVerticalSizeMapper = CampaignSizeMapper.createVerticalCampaignSizeMapper(context);
        mCampaignHorizontalSizeMapper = CampaignSizeMapper.createHorizontalCampaignSizeMapper(context);
        mFontMapper = new FontMapper(context);
    }

    public String getColor(String color) {
        return mColorMapper.getColor(color);
    }

    public int getFreeTextPaddingVertical(String size) {
        return mCampaignVerticalSizeMapper.getPixelSize(size);
    }

    public int getFreeTextPaddingHorizontal(String size) {
        return mCampaignHorizontalSizeMapper.getPixelSize(size);
    }

    /**
     * Uses the vertical mapper, like vertical padding, so a size name gives the same number for
     * vertical margin and vertical padding.
     */
    public int getFreeTextMarginVertical(String size) {
        return mCampaignVerticalSizeMapper.getPixelSize(size);
    }

    public String getFontPath(String fontIdentifier) {
        return mFontMapper.getFontPath(fontIdentifier);
    }

    public static class CampaignColorMapper {

        public static final String COLOR_BLACK = "black";
        public static final String COLOR_WHITE = "white";
        public static final String COLOR_RED = "red";
        public static final String COLOR_GREY = "grey";
        public static final String COLOR_GREEN = "green";
        public static final String COLOR_NONE = "none";

        private Context mContext;

        public CampaignColorMapper(Context context) {
            mContext = context;
        }

        /**
         * Null gives the default color string. A value starting with "#" is returned unchanged, so
         * "#FF0000" comes back as "#FF0000". Anything else goes through the name table.
         */
        public String getColor(String color) {
            String result;

            if (color == null) {
                result = mContext.getString(R.string.campaign_details_default);
            } else if (color.startsWith("#")) {
                // The hex form is passed through without checking its length or digits.
                result = color;
            } else {
                result = getColorFromName(color);
            }

            return result;
        }

        /**
         * Matching is exact and case-sensitive, so "Black" or "BLACK" falls to the default string.
         * The null case never reaches this switch because getColor handles it first.
         */
        private String getColorFromName(String color) {
            switch (color) {
                case COLOR_BLACK:
                    return mContext.getString(R.string.campaign_details_black);
                case COLOR_WHITE:
                    return mContext.getString(R.string.campaign_details_white);
                case COLOR_RED:
                    return mContext.getString(R.string.campaign_details_red);
                case COLOR_GREY:
                    return mContext.getString(R.string.campaign_details_gray);
                case COLOR_GREEN:
                    return mContext.getString(R.string.campaign_details_green);
                case COLOR_NONE:
                    return mContext.getString(R.string.campaign_details_transparant);
                default:
                    return mContext.getString(R.string.campaign_details_default);
            }
        }
    }

    /**
     * Looks up integer resources by size name. The constructor is private, so instances come only
     * from the vertical and horizontal factories.
     */
    public static class CampaignSizeMapper {
        private static final String SIZE_EXTRA_SMALL = "extraSmall";
        private static final String SIZE_SMALL = "small";
        private static final String SIZE_MEDIUM = "medium";
        private static final String SIZE_LARGE = "large";

        private final Context mContext;
        /**
         * Keys are the four size names. Values are integer resource ids, not the sizes themselves.
         */
        private final Map<String, Integer> mSizeMap;
        private final int mDefaultSizeResId;

        private CampaignSizeMapper(Context context, Map<String, Integer> sizeMap, int defaultSizeResId) {
            mContext = context;
            mSizeMap = sizeMap;
            mDefaultSizeResId = defaultSizeResId;
        }

        public static CampaignSizeMapper createVerticalCampaignSizeMapper(Context context) {
            Map<String, Integer> sizeMap = new HashMap<>();
            sizeMap.put(SIZE_EXTRA_SMALL, R.integer.campaign_details_size_xsmall_vertical);
            sizeMap.put(SIZE_SMALL, R.integer.campaign_details_size_small_vertical);
            sizeMap.put(SIZE_MEDIUM, R.integer.campaign_details_size_medium_vertical);
            sizeMap.put(SIZE_LARGE, R.integer.campaign_details_size_large_vertical);

            // Both factories share this default id, so an unknown size gives the same value in
            // either direction.
            return new CampaignSizeMapper(context, sizeMap, R.integer.campaign_details_size_default);
        }

        public static CampaignSizeMapper createHorizontalCampaignSizeMapper(Context context) {
            Map<String, Integer> sizeMap = new HashMap<>();
            sizeMap.put(SIZE_EXTRA_SMALL, R.integer.campaign_details_size_xsmall_horizontal);
            sizeMap.put(SIZE_SMALL, R.integer.campaign_details_size_small_horizontal);
            sizeMap.put(SIZE_MEDIUM, R.integer.campaign_details_size_medium_horizontal);
            sizeMap.put(SIZE_LARGE, R.integer.campaign_details_size_large_horizontal);

            return new CampaignSizeMapper(context, sizeMap, R.integer.campaign_details_size_default);
        }

        /**
         * For example, "medium" in the vertical mapper reads the integer behind
         * campaign_details_size_medium_vertical. Null or an unmapped name such as "huge" reads the
         * default resource. The value comes from getInteger and is returned as stored, with no
         * density conversion.
         */
        public int getPixelSize(String size) {
            // Checking the map result for null first avoids unboxing a missing entry in the else
            // branch.
            if (size == null || mSizeMap.get(size) == null) {
                return mContext.getResources().getInteger(mDefaultSizeResId);
            } else {
                return mContext.getResources().getInteger(mSizeMap.get(size));
            }
        }
    }

    public static class FontMapper {
        private Context mContext;

        public FontMapper(Context context) {
            mContext = context;
        }

        /**
         * Checks run in order and the first substring match wins. "LightSerif" maps to light,
         * "Serif Bold" maps to serif, and "Bold" maps to bold. Only the all-lowercase or
         * leading-capital spelling matches, so "BOLD" falls through to regular, as do null and any
         * unmatched identifier.
         */
        public String getFontPath(String fontIdentifier) {
            String result;
            if (fontIdentifier == null) {
                result = mContext.getString(R.string.font_regular);
            } else if (fontIdentifier.contains("light") || fontIdentifier.contains("Light")) {
                result = mContext.getString(R.string.font_light);
            } else if (fontIdentifier.contains("serif") || fontIdentifier.contains("Serif")) {
                result = mContext.getString(R.string.font_serif_regular);
            } else if (fontIdentifier.contains("regular") || fontIdentifier.contains("Regular")) {
                result = mContext.getString(R.string.font_regular);
            } else if (fontIdentifier.contains("bold") || fontIdentifier.contains("Bold")) {
                result = mContext.getString(R.string.font_bold);
            } else {
                result = mContext.getString(R.string.font_regular);
            }
            return result;
        }
    }
}
