/*
 * Builds a StoryTextWithLogoModel from campaign JSON. Logo images and the aspect ratio are read
 * directly, colour, plate-margin and font values go through the shared CampaignAPIValueMapper, and
 * anchor strings go through a CampaignAnchorParserUtil. Private helpers each parse one nested
 * object (headline, vignette, preamble, extra, cta) and return null when it is absent. The Context
 * is kept only for logging a bad textPadding.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.parsers;

import android.content.Context;

import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.calltoaction.CTAStyle;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.CTAModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.HeadlineTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.PreambleTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.StoryTextWithLogoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.TextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.VignetteTextModel;
import com.hm.features.inspiration.campaigns.scrollviewer.parsers.util.CampaignAPIValueMapper;
import com.hm.features.inspiration.campaigns.scrollviewer.parsers.util.CampaignAnchorParserUtil;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module to parse an {@link StoryTextWithLogoModel} from JSON.
 */
public class StoryTextWithLogoParserModule {

	private static final String SMALL_LOGO_IMAGE = "smallLogoImage";

	private static final String LOGO_IMAGE = "logoImage";

	private static final String BACKGROUND_COLOR = "backgroundColor";

	private static final String FONT_COLOR = "fontColor";

	private static final String HAS_PLATE = "hasPlate";

	private static final String VERTICAL_POSITION = "verticalPosition";

	private static final String HORIZONTAL_POSITION = "horizontalPosition";

	private static final String LOGO_IMAGE_ASPECT_RATIO = "logoImageAspectRatio";

	private static final String HEADLINE = "headline";

	private static final String PREAMBLE = "preamble";

	private static final String EXTRA = "extra";

	private static final String VIGNETTE = "vignette";

	private static final String FONT_SIZE = "fontSize";

	private static final String FONT_FACE = "fontFace";

	private static final String TEXT = "text";

	private static final String TEXT_PADDING = "textPadding";

	private static final String PLATE_MARGIN = "plateMargin";

	private static final String BORDER = "border";

	private static final String CTA = "cta";

	private static final String CTA_BUTTONS = "buttons";

	private static final String CTA_MAIN_BUTTON_TEXT = "mainButtonText";

	private static final String CTA_STYLE = "style";

	private static final String CTA_BUTTON_TEXT = "text";

	private static final String CTA_BUTTON_APP_LINK = "appLink";

	/**
	 * Fallback handed to getJSONDouble when reading logoImageAspectRatio.
	 */
	private static final int DEFAULT_IMAGE_ASPECT_RATIO = 0;

	/**
	 * Raw values of the cta style key. parseCTAStyle matches them case-sensitively, so "Style2"
	 * falls through to the Style1 default.
	 */
	public static final String CTA_STYLE1 = "style1";

	public static final String CTA_STYLE2 = "style2";

	public static final String CTA_STYLE3 = "style3";

	public static final String CTA_STYLE4 = "style4";

	private final JSONUtils mJSONUtils = new JSONUtils();

	private final Context mContext;

	private final CampaignAPIValueMapper mCampaignAPIValueMapper;

	public StoryTextWithLogoParserModule(Context context, CampaignAPIValueMapper campaignAPIValueMapper) {
		mCampaignAPIValueMapper = campaignAPIValueMapper;
		mContext = context;
	}

	/**
	 * Returns null for a null object. Otherwise every field is set, and any absent nested object
	 * leaves that part of the model null.
	 */
	public StoryTextWithLogoModel parseStoryTextWithLogo(JSONObject json) {
		if (json == null) {
			return null;
		}
		StoryTextWithLogoModel storyModel = new StoryTextWithLogoModel();

		storyModel.setSmallLogoImage(mJSONUtils.getString(json, SMALL_LOGO_IMAGE));
		storyModel.setLogoImage(mJSONUtils.getString(json, LOGO_IMAGE));

		// The mapper turns null into the default colour resource string and passes "#"-prefixed
		// values such as "#FF0000" through unchanged. Names like "red" or "none" map to string
		// resources, and unknown names also get the default.
		storyModel.setBackgroundColor(mCampaignAPIValueMapper.getColor(mJSONUtils.getString(json, BACKGROUND_COLOR)));
		storyModel.setFontColor(mCampaignAPIValueMapper.getColor(mJSONUtils.getString(json, FONT_COLOR)));

		storyModel.setHasPlate(mJSONUtils.getBoolean(json, HAS_PLATE));
		storyModel.setHasBorder(mJSONUtils.getBoolean(json, BORDER));

		// Margin names are compared ignoring case, so "LARGE" and "large" give the same margin;
		// null gives the medium margin.
		storyModel.setPlateMargin(mCampaignAPIValueMapper.getPlateMargin(mJSONUtils.getString(json, PLATE_MARGIN)));

		CampaignAnchorParserUtil parserUtil = new CampaignAnchorParserUtil();

		// The anchor parser switches directly on the string, and a Java switch on a null String
		// throws NullPointerException, so these positions are expected to be present. Unknown
		// values fall back to TOP and LEFT.
		storyModel.setVerticalPosition(parserUtil.parseVerticalAnchor(mJSONUtils.getString(json, VERTICAL_POSITION)));
		storyModel
				.setHorizontalPosition(parserUtil.parseHorizontalAnchor(mJSONUtils.getString(json, HORIZONTAL_POSITION)));

		storyModel.setLogoImageAspectRatio(mJSONUtils.getJSONDouble(json, LOGO_IMAGE_ASPECT_RATIO,
				DEFAULT_IMAGE_ASPECT_RATIO));
		// Writes to the model only when the value parses, so a missing or malformed padding leaves
		// it unset.
		setTextPadding(json, storyModel);
		storyModel.setHeadline(parseHeadlineText(mJSONUtils.getJSONObject(json, HEADLINE)));
		storyModel.setVignette(parseVignetteText(mJSONUtils.getJSONObject(json, VIGNETTE)));
		storyModel.setPreamble(parsePreambleText(mJSONUtils.getJSONObject(json, PREAMBLE)));
		storyModel.setExtra(parseExtraText(mJSONUtils.getJSONObject(json, EXTRA)));
		storyModel.setCtaModel(parseCTAModel(json));

		return storyModel;
	}

	/**
	 * Returns null when there is no cta object. Otherwise the button list is always non-null, and
	 * it is empty when the buttons array is missing.
	 */
	private CTAModel parseCTAModel(JSONObject json) {
		JSONObject ctaJson = mJSONUtils.getJSONObject(json, CTA);
		if (ctaJson == null) {
			return null;
		}
		CTAModel ctaModel = new CTAModel();
		ctaModel.setMainButtonText(mJSONUtils.getString(ctaJson, CTA_MAIN_BUTTON_TEXT));
		ctaModel.setStyle(parseCTAStyle(ctaJson));

		JSONArray buttonsJsonArray = mJSONUtils.getJSONArray(ctaJson, CTA_BUTTONS);
		List<CtaModel> ctaButtonModels = new ArrayList<>();
		if (buttonsJsonArray != null) {
			// Each array entry becomes one CtaModel with its text and appLink, in array order.
			for (int i = 0; i < buttonsJsonArray.length(); i++) {
				JSONObject ctaButtonJson = mJSONUtils.getJSONObject(buttonsJsonArray, i);
				CtaModel ctaButtonModel = new CtaModel();
				ctaButtonModel.setText(mJSONUtils.getString(ctaButtonJson, CTA_BUTTON_TEXT));
				ctaButtonModel.setAppLink(mJSONUtils.getString(ctaButtonJson, CTA_BUTTON_APP_LINK));
				ctaButtonModels.add(ctaButtonModel);
			}
		}
		ctaModel.setCtaButtonModels(ctaButtonModels);
		return ctaModel;
	}

	/**
	 * Missing and unrecognised style strings both yield Style1. For example, "style3" gives
	 * Style3, while "style5" or "STYLE3" give Style1.
	 */
	private CTAStyle parseCTAStyle(JSONObject json) {
		String style = mJSONUtils.getString(json, CTA_STYLE);
		if (style == null) {
			return CTAStyle.Style1;
		}

		switch (style) {
		case CTA_STYLE1:
			return CTAStyle.Style1;
		case CTA_STYLE2:
			return CTAStyle.Style2;
		case CTA_STYLE3:
			return CTAStyle.Style3;
		case CTA_STYLE4:
			return CTAStyle.Style4;
		default:
			return CTAStyle.Style1;
		}
	}

	/**
	 * "12" sets a padding of 12. "12px" or "" makes parseInt throw NumberFormatException, which is
	 * caught and logged to the server with the raw value.
	 */
	private void setTextPadding(JSONObject json, StoryTextWithLogoModel storyTextWithLogoModel) {
		String textPadding = mJSONUtils.getString(json, TEXT_PADDING);
		if (textPadding != null) {
			try {
				storyTextWithLogoModel.setTextPadding(Integer.parseInt(textPadding));
			}
			catch (NumberFormatException exception) {
				ServerLogger.getLogger(getClass()).error(mContext,
						"Could not parse storyText's textPadding " + textPadding);
			}

		}
	}

	/**
	 * Extra text carries only the plain text, with no font face or size.
	 */
	private TextModel parseExtraText(JSONObject json) {
		TextModel extraTextModel = null;
		if (json != null) {
			extraTextModel = new TextModel();
			parseText(json, extraTextModel);
		}
		return extraTextModel;
	}

	/**
	 * Preamble gets a font face but no size. Font names are matched by substring, so "Light" or
	 * "helveticaLight" both select the light font.
	 */
	private PreambleTextModel parsePreambleText(JSONObject json) {
		PreambleTextModel preambleTextModel = null;
		if (json != null) {
			preambleTextModel = new PreambleTextModel();
			parseText(json, preambleTextModel);
			preambleTextModel.setFontFace(mCampaignAPIValueMapper.getFontPath(mJSONUtils.getString(json, FONT_FACE)));
		}
		return preambleTextModel;
	}

	private VignetteTextModel parseVignetteText(JSONObject json) {
		VignetteTextModel vignetteTextModel = null;
		if (json != null) {
			vignetteTextModel = new VignetteTextModel();
			parseText(json, vignetteTextModel);

			// Vignette sizes only know "small" and "medium"; anything else, including null, gives
			// medium.
			vignetteTextModel.setFontSize(mCampaignAPIValueMapper.getVignetteFontSize(mJSONUtils.getString(json,
					FONT_SIZE)));
		}
		return vignetteTextModel;
	}

	private HeadlineTextModel parseHeadlineText(JSONObject json) {
		HeadlineTextModel headlineTextModel = null;
		if (json != null) {
			headlineTextModel = new HeadlineTextModel();
			parseText(json, headlineTextModel);

			headlineTextModel.setFontFace(mCampaignAPIValueMapper.getFontPath(mJSONUtils.getString(json, FONT_FACE)));
			// Headline sizes know "small", "large" and "extra-large"; a missing or unknown size,
			// including "medium", falls back to small.
			headlineTextModel.setFontSize(mCampaignAPIValueMapper.getHeadlineFontSize(mJSONUtils.getString(json,
					FONT_SIZE)));
		}
		return headlineTextModel;
	}

	/**
	 * Shared by all four text parsers, so the text key is read the same way for every TextModel.
	 */
	private void parseText(JSONObject json, TextModel textModel) {
		textModel.setText(mJSONUtils.getString(json, TEXT));
	}
}
