package com.hm.features.inspiration.campaigns.scrollviewer.parsers.util;

import android.content.Context;

import com.hm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the string values from the Campaign API to colors, sizes and fonts
 *
 */
public class CampaignAPIValueMapper {

	private final CampaignColorMapper mColorMapper;

	private final CampaignSizeMapper mCampaignVerticalSizeMapper;

	private final CampaignSizeMapper mCampaignHorizontalSizeMapper;

	private final FontMapper mFontMapper;

	private final PlateMarginMapper mPlateMarginMapper;

	private final FontSizeMapper mHeadlineFontSizeMapper;

	private final FontSizeMapper mVignetteFontSizeMapper;

	/**
	 * Creates a new mapper
	 * 
	 * @param context
	 *            the calling {@link android.content.Context}
	 */
	public CampaignAPIValueMapper(Context context) {
		// Vertical and horizontal size mappers are separate because the same size name maps to
		// different resources per axis.
		mColorMapper = new CampaignColorMapper(context);
		mCampaignVerticalSizeMapper = CampaignSizeMapper.createVerticalCampaignSizeMapper(context);
		mCampaignHorizontalSizeMapper = CampaignSizeMapper.createHorizontalCampaignSizeMapper(context);
		mFontMapper = new FontMapper(context);
		mPlateMarginMapper = new PlateMarginMapper(context);
		mHeadlineFontSizeMapper = FontSizeMapper.createHeadlineFontSizeMapper(context);
		mVignetteFontSizeMapper = FontSizeMapper.createVignetteFontSizeMapper(context);
	}

	/**
	 * Maps the given string to a color
	 * 
	 * @param color
	 *            the string color
	 * @return a color string
	 * @see com.hm.features.inspiration.campaigns.scrollviewer.parsers.util.CampaignAPIValueMapper.CampaignColorMapper#getColor(String)
	 */
	public String getColor(String color) {
		return mColorMapper.getColor(color);
	}

	/**
	 * Maps the given string to a size value
	 * 
	 * @param size
	 *            the string vertical size
	 * @return the padding
	 */
	public int getFreeTextPaddingVertical(String size) {
		// Vertical padding and vertical margin share one mapper, so the same name yields the same
		// number for both.
		return mCampaignVerticalSizeMapper.getPixelSize(size);
	}

	/**
	 * Maps the given string to a size value
	 * 
	 * @param size
	 *            the string horizontal size
	 * @return the padding
	 */
	public int getFreeTextPaddingHorizontal(String size) {
		return mCampaignHorizontalSizeMapper.getPixelSize(size);
	}

	/**
	 * Maps the given string to a size value
	 * 
	 * @param size
	 *            the string vertical size
	 * @return the margin
	 */
	public int getFreeTextMarginVertical(String size) {
		return mCampaignVerticalSizeMapper.getPixelSize(size);
	}

	/**
	 * Maps the given string to a font path
	 * 
	 * @param type
	 *            the string font type
	 * @return the path to the font
	 */
	public String getFontPath(String type) {
		return mFontMapper.getFontPath(type);
	}

	/**
	 * Maps the given string to a dp size
	 * 
	 * @param size
	 *            the string font size
	 * @return the size
	 */
	public int getHeadlineFontSize(String size) {
		return mHeadlineFontSizeMapper.getDipSize(size);
	}

	/**
	 * Maps the given string to a dp size
	 * 
	 * @param size
	 *            the string font size
	 * @return the size
	 */
	public int getVignetteFontSize(String size) {
		return mVignetteFontSizeMapper.getDipSize(size);
	}

	/**
	 * Maps the given string to a margin size
	 * 
	 * @param size
	 *            the string margin size
	 * @return the size
	 */
	public int getPlateMargin(String size) {
		return mPlateMarginMapper.getMargin(size);
	}

	/**
	 * Maps String values from the Campaign API to color values.
	 */
	public static class CampaignColorMapper {

		/**
		 * Light grey
		 */
		public static final String COLOR_LIGHT_GREY = "lightGrey";

		/**
		 * grey
		 */
		public static final String COLOR_GREY = "grey";

		/**
		 * green
		 */
		public static final String COLOR_GREEN = "green";

		/**
		 * red
		 */
		public static final String COLOR_RED = "red";

		/**
		 * none
		 */
		public static final String COLOR_NONE = "none";

		/**
		 * black
		 */
		public static final String COLOR_BLACK = "black";

		/**
		 * white
		 */
		public static final String COLOR_WHITE = "white";

		private Context mContext;

		public CampaignColorMapper(Context context) {
			mContext = context;
		}

		/**
		 * Null gives the default color; a value starting with "#" passes through unchanged, so
		 * "#ff0000" is returned as is; any other name goes through the lookup.
		 */
		public String getColor(String color) {
			if (color == null) {
				return mContext.getString(R.string.campaign_details_default);
			}

			if (color.startsWith("#")) {
				return color;
			}

			return getColorFromName(color);
		}

		/**
		 * Matching is exact and case-sensitive: "Black" is not "black" and falls to the default
		 * color. "none" maps to a transparent value, not the default.
		 */
		private String getColorFromName(String name) {
			switch (name) {
			case COLOR_BLACK:
				return mContext.getString(R.string.campaign_details_black);
			case COLOR_WHITE:
				return mContext.getString(R.string.campaign_details_white);
			case COLOR_RED:
				return mContext.getString(R.string.campaign_details_red);
			case COLOR_GREY:
				return mContext.getString(R.string.campaign_details_gray);
			case COLOR_LIGHT_GREY:
				return mContext.getString(R.string.campaign_details_light_gray);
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
	 * Maps string values to sizes.
	 */
	public static class CampaignSizeMapper {

		private final int mDefaultSizeResId;

		private static final String SIZE_EXTRA_SMALL = "extraSmall";

		private static final String SIZE_MEDIUM = "medium";

		private static final String SIZE_LARGE = "large";

		private static final String SIZE_SMALL = "small";

		private final Context mContext;

		private final Map<String, Integer> mSizeMap;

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
		 * Unknown names, including ones that only differ in case, and null all give the shared
		 * default size rather than an error.
		 */
		public int getPixelSize(String size) {
			if (size != null && mSizeMap.get(size) != null) {
				return mContext.getResources().getInteger(mSizeMap.get(size));
			}
			return mContext.getResources().getInteger(mDefaultSizeResId);
		}

	}

	/**
	 * Maps String values to font paths
	 */
	public static class FontMapper {

		private Context mContext;

		public FontMapper(Context context) {
			mContext = context;
		}

		/**
		 * Matching is by substring and the first hit wins, checked in this order: light, italic,
		 * serif, regular, bold. So "serifLight" gives light and "serifItalic" gives serif italic.
		 */
		public String getFontPath(String fontType) {
			if (fontType == null) {
				return mContext.getString(R.string.font_regular);
			}
			if (fontType.contains("light") || fontType.contains("Light")) {
				return mContext.getString(R.string.font_light);
			} else if (fontType.contains("italic") || fontType.contains("Italic")) {
				return mContext.getString(R.string.font_serif_italic);
			} else if (fontType.contains("serif") || fontType.contains("Serif")) {
				return mContext.getString(R.string.font_serif_regular);
			} else if (fontType.contains("regular") || fontType.contains("Regular")) {
				return mContext.getString(R.string.font_regular);
			} else if (fontType.contains("bold") || fontType.contains("Bold")) {
				return mContext.getString(R.string.font_bold);
			}

			return mContext.getString(R.string.font_regular);
		}
	}

	/**
	 * Maps String values to margin sizes
	 */
	public static class PlateMarginMapper {

		private Context mContext;

		public PlateMarginMapper(Context context) {
			mContext = context;

		}

		/**
		 * Null falls back to the medium integer, but an unrecognised name falls back to a pixel
		 * dimension resource instead, so the two defaults come from different units and may
		 * differ.
		 */
		public int getMargin(String margin) {
			if (margin == null) {
				return mContext.getResources().getInteger(R.integer.scroll_campaign_plate_margin_medium);
			}
			else if (margin.equalsIgnoreCase("small")) {
				return mContext.getResources().getInteger(R.integer.scroll_campaign_plate_margin_small);
			}
			else if (margin.equalsIgnoreCase("medium")) {
				return mContext.getResources().getInteger(R.integer.scroll_campaign_plate_margin_medium);
			}
			else if (margin.equalsIgnoreCase("large")) {
				return mContext.getResources().getInteger(R.integer.scroll_campaign_plate_margin_large);
			}
			return mContext.getResources().getDimensionPixelSize(R.dimen.plate_margin_medium);
		}
	}

	/**
	 * Maps String values to font size in dp
	 */
	public static class FontSizeMapper {

		private static final String SIZE_EXTRA_LARGE = "extra-large";

		private static final String SIZE_LARGE = "large";

		private static final String SIZE_MEDIUM = "medium";

		private static final String SIZE_SMALL = "small";

		private final int mDefaultSizeResId;

		private final Context mContext;

		private final Map<String, Integer> mSizeMap;

		private FontSizeMapper(Context context, Map<String, Integer> fontMap, int defaultSizeResId) {
			mContext = context;
			mSizeMap = fontMap;
			mDefaultSizeResId = defaultSizeResId;
		}

		public static FontSizeMapper createHeadlineFontSizeMapper(Context context) {
			Map<String, Integer> fontMap = new HashMap<>();
			fontMap.put(SIZE_SMALL, R.integer.scroll_campaign_headline_size_s);
			fontMap.put(SIZE_LARGE, R.integer.scroll_campaign_headline_size_l);
			fontMap.put(SIZE_EXTRA_LARGE, R.integer.scroll_campaign_headline_size_xl);

			// The headline map has no "medium"; it and any unknown value use the small size.
			return new FontSizeMapper(context, fontMap, R.integer.scroll_campaign_headline_size_s);
		}

		public static FontSizeMapper createVignetteFontSizeMapper(Context context) {
			Map<String, Integer> fontMap = new HashMap<>();
			fontMap.put(SIZE_SMALL, R.integer.scroll_campaign_vignette_size_s);
			fontMap.put(SIZE_MEDIUM, R.integer.scroll_campaign_vignette_size_m);

			// The vignette map only knows small and medium; unknown values, including "large", use
			// medium.
			return new FontSizeMapper(context, fontMap, R.integer.scroll_campaign_vignette_size_m);
		}

		public int getDipSize(String type) {
			if (type == null || mSizeMap.get(type) == null) {
				return mContext.getResources().getInteger(mDefaultSizeResId);
			}
			return mContext.getResources().getInteger(mSizeMap.get(type));
		}

	}

}
