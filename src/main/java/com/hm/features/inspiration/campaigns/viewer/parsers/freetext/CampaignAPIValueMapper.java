/*
 * Turns the loose style strings an API sends for free text into values the app can use. Color
 * names become color strings, size names become integer resource values and font names become font
 * file paths, all read from the app's resources through the given Context. The outer class is a
 * facade: it builds one color mapper, one font mapper and two size mappers, one with vertical and
 * one with horizontal size resources, and sends each getter to the right one. Every lookup falls
 * back to a default resource instead of failing when the input is null or unknown.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.freetext;

import android.content.Context;

import com.hm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * In the data received from the API some values are used that need to
 * be mapped to proper Android values.
 */
public class CampaignAPIValueMapper {

    private final CampaignColorMapper mColorMapper;
    private final CampaignSizeMapper mCampaignVerticalSizeMapper;
    private final CampaignSizeMapper mCampaignHorizontalSizeMapper;
    private final FontMapper mFontMapper;

    public CampaignAPIValueMapper(Context context) {
        mColorMapper = new CampaignColorMapper(context);
        mCampaignVerticalSizeMapper = CampaignSizeMapper.createVerticalCampaignSizeMapper(context);
        mCampaignHorizontalSizeMapper = CampaignSizeMapper.createHorizontalCampaignSizeMapper(context);
        mFontMapper = new FontMapper(context);
    }

    public String getColor(String colorString) {
        return mColorMapper.getColor(colorString);
    }

    public int getFreeTextPaddingVertical(final String paddingSize) {
        return mCampaignVerticalSizeMapper.getPixelSize(paddingSize);
    }

    public int getFreeTextPaddingHorizontal(final String paddingSize) {
        return mCampaignHorizontalSizeMapper.getPixelSize(paddingSize);
    }

    /**
     * Uses the vertical size mapper, the same one as vertical padding, so a given size name yields
     * the same value for margin as for padding.
     */
    public int getFreeTextMarginVertical(final String paddingSize) {
        return mCampaignVerticalSizeMapper.getPixelSize(paddingSize);
    }

    public String getFontPath(final String font) {
        return mFontMapper.getFontPath(font);
    }

    /**
     * Takes the name of a color received from the API and maps it to a hex value
     */
    public static class CampaignColorMapper {

        public static final String COLOR_BLACK = "black";
        public static final String COLOR_NONE = "none";
        public static final String COLOR_WHITE = "white";
        public static final String COLOR_GREY = "grey";
        public static final String COLOR_GREEN = "green";
        public static final String COLOR_RED = "red";

        private Context mContext;

        public CampaignColorMapper(Context context) {
            mContext = context;
        }

        /**
         * A null input gives the default color resource. A value starting with "#" is returned
         * unchanged, with no check that it is valid hex. Anything else goes through the name
         * lookup, so "white" becomes the white resource string.
         */
        public String getColor(String colorString) {
            if (colorString == null) {
                colorString = mContext.getString(R.string.campaign_details_default);
            } else if (!colorString.startsWith("#")) {
                colorString = getColorFromName(colorString);
            }
            return colorString;
        }

        /**
         * The string switch matches exactly and is case-sensitive, so "Black" or "gray" falls
         * through to the default color resource, while "none" maps to the transparent resource.
         */
        private String getColorFromName(String colorName) {
            switch (colorName) {
                case COLOR_BLACK:
                    colorName = mContext.getString(R.string.campaign_details_black);
                    break;
                case COLOR_WHITE:
                    colorName = mContext.getString(R.string.campaign_details_white);
                    break;
                case COLOR_RED:
                    colorName = mContext.getString(R.string.campaign_details_red);
                    break;
                case COLOR_GREY:
                    colorName = mContext.getString(R.string.campaign_details_gray);
                    break;
                case COLOR_GREEN:
                    colorName = mContext.getString(R.string.campaign_details_green);
                    break;
                case COLOR_NONE:
                    colorName = mContext.getString(R.string.campaign_details_transparant);
                    break;
                default:
                    colorName = mContext.getString(R.string.campaign_details_default);
                    break;
            }

            return colorName;
        }

    }

    /**
     * Takes the name of a size received from the API and maps it to pixels.
     */
    public static class CampaignSizeMapper {

        private static final String SIZE_EXTRA_SMALL = "extraSmall";
        private static final String SIZE_SMALL = "small";
        private static final String SIZE_MEDIUM = "medium";
        private static final String SIZE_LARGE = "large";
        private final Context mContext;
        /**
         * Maps each API size name to an integer resource id, not to a size; the value itself is
         * read only in getPixelSize.
         */
        private final Map<String, Integer> mSizeMap;
        private final int mDefaultSizeResId;

        /**
         * Private, so instances come only from the two factories. The factories differ only in
         * which resource ids the four size names point to, and both share the same default
         * resource.
         */
        private CampaignSizeMapper(Context context, Map<String, Integer> sizeMap, int defaultSizeResId) {
            this.mContext = context;
            this.mSizeMap = sizeMap;
            this.mDefaultSizeResId = defaultSizeResId;
        }

        public static CampaignSizeMapper createVerticalCampaignSizeMapper(Context context) {
            final Map<String, Integer> sizeMap = new HashMap<String, Integer>();
            sizeMap.put(SIZE_EXTRA_SMALL, R.integer.campaign_details_size_xsmall_vertical);
            sizeMap.put(SIZE_SMALL, R.integer.campaign_details_size_small_vertical);
            sizeMap.put(SIZE_MEDIUM, R.integer.campaign_details_size_medium_vertical);
            sizeMap.put(SIZE_LARGE, R.integer.campaign_details_size_large_vertical);
            return new CampaignSizeMapper(context, sizeMap, R.integer.campaign_details_size_default);
        }

        public static CampaignSizeMapper createHorizontalCampaignSizeMapper(Context context) {
            final Map<String, Integer> sizeMap = new HashMap<String, Integer>();
            sizeMap.put(SIZE_EXTRA_SMALL, R.integer.campaign_details_size_xsmall_horizontal);
            sizeMap.put(SIZE_SMALL, R.integer.campaign_details_size_small_horizontal);
            sizeMap.put(SIZE_MEDIUM, R.integer.campaign_details_size_medium_horizontal);
            sizeMap.put(SIZE_LARGE, R.integer.campaign_details_size_large_horizontal);
            return new CampaignSizeMapper(context, sizeMap, R.integer.campaign_details_size_default);
        }

        /**
         * A null name, or one missing from the map such as "Small" or "xlarge", yields the default
         * resource's integer. Otherwise the integer resource mapped to that name is returned as
         * stored, with no density conversion in this method.
         */
        public int getPixelSize(final String paddingSize) {
            int pixelSize;

            if (paddingSize == null || mSizeMap.get(paddingSize) == null) {
                pixelSize = mContext.getResources().getInteger(mDefaultSizeResId);
            } else {
                pixelSize = mContext.getResources().getInteger(mSizeMap.get(paddingSize));
            }

            return pixelSize;
        }
    }

    /**
     * Takes the name of a font received from the API and maps it to a font file.
     */
    public static class FontMapper {

        private Context mContext;

        public FontMapper(Context context) {
            mContext = context;
        }

        /**
         * Checks run in a fixed order and the first substring match wins, so "serifLight" maps to
         * the light font and "boldSerif" to the serif font rather than bold. Only all-lowercase or
         * capitalised keywords match, so "BOLD", null and unknown names all fall back to the
         * regular font.
         */
        public String getFontPath(final String fontName) {
            String fontPath;

            if (fontName == null) {
                fontPath = mContext.getString(R.string.font_regular);
            } else if (fontName.contains("light") || fontName.contains("Light")) {
                fontPath = mContext.getString(R.string.font_light);
            } else if (fontName.contains("serif") || fontName.contains("Serif")) {
                fontPath = mContext.getString(R.string.font_serif_regular);
            } else if (fontName.contains("regular") || fontName.contains("Regular")) {
                fontPath = mContext.getString(R.string.font_regular);
            } else if (fontName.contains("bold") || fontName.contains("Bold")) {
                fontPath = mContext.getString(R.string.font_bold);
            } else {
                fontPath = mContext.getString(R.string.font_regular);
            }

            return fontPath;
        }
    }
}
