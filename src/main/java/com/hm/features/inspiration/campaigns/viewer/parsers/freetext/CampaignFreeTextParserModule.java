/*
 * Parses the free-text overlay entries of a campaign into FreeTextModel objects. Each model
 * carries position, width, padding, anchors, colours, a transparency flag and a list of nested
 * text boxes. parseFreeTexts loops over the array, keeps only elements with no hotspotId value,
 * and passes them to parseFreeText. Nested text boxes go to CampaignTextBoxParserModule, built
 * with the same Context. parseFreeText itself does not look at hotspotId, so calling it directly
 * parses any non-null object.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.freetext;

import android.content.Context;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAPIValueMapper;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAnchorParserUtil;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignParserUtil;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignFreeTextParserModule {
    private static final String HOTSPOT_ID = "hotspotId";
    private static final String LEFT = "left";
    private static final String TOP = "top";
    private static final String WIDTH = "width";
    private static final String PADDING = "padding";
    private static final String HORIZONTAL_ANCHOR = "horizontalAnchor";
    private static final String VERTICAL_ANCHOR = "verticalAnchor";
    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String TRANSPARENT_BACKGROUND = "transparentBackground";
    private static final String TEXT_BOXES = "textboxes";
    private static final String FONT_COLOR = "fontColor";

    private final JSONUtils mJsonUtils = new JSONUtils();
    /**
     * Created in the constructor with the same Context; it turns each free text's textboxes array
     * into TextBoxModel items.
     */
    private final CampaignTextBoxParserModule mCampaignTextBoxParserModule;
    private final CampaignParserUtil mCampaignParserUtil = new CampaignParserUtil();
    private final CampaignAPIValueMapper mCampaignAPIValueMapper;
    private final CampaignAnchorParserUtil mCampaignAnchorParserUtil;

    public CampaignFreeTextParserModule(Context context) {
        mCampaignTextBoxParserModule = new CampaignTextBoxParserModule(context);
        mCampaignAPIValueMapper = new CampaignAPIValueMapper(context);
        mCampaignAnchorParserUtil = new CampaignAnchorParserUtil();
    }

    public List<FreeTextModel> parseFreeTexts(JSONArray freeTextArray) {
        List<FreeTextModel> freeTextModels = new ArrayList<>();
        if (!mJsonUtils.isEmpty(freeTextArray)) {
            for (int i = 0; i < freeTextArray.length(); i++) {
                JSONObject freeTextObject = mJsonUtils.getJSONObject(freeTextArray, i);
                // org.json's isNull is true both when the key is missing and when it holds JSON
                // null, so both count as "no hotspot". An element such as {"hotspotId": "h1"} is
                // skipped entirely and never reaches parseFreeText.
                if (freeTextObject != null && freeTextObject.isNull(HOTSPOT_ID)) {
                    // only free texts without a hotspot are parsed here
                    FreeTextModel freeText = parseFreeText(freeTextObject);
                    if (freeText != null) {
                        freeTextModels.add(freeText);
                    }
                }
            }
        }
        return freeTextModels;
    }

    public FreeTextModel parseFreeText(JSONObject freeTextObject) {
        if (freeTextObject == null) {
            return null;
        }
        FreeTextModel freeTextModel = new FreeTextModel();
        // left, top and width are all percentage strings run through the same parsePercentage
        // conversion.
        freeTextModel.setLeft(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(freeTextObject, LEFT)));
        freeTextModel.setTop(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(freeTextObject, TOP)));
        freeTextModel.setWidth(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(freeTextObject, WIDTH)));
        // One padding string feeds two mapper calls, which derive vertical and horizontal padding
        // separately from the same value.
        String padding = mJsonUtils.getString(freeTextObject, PADDING);
        freeTextModel.setPaddingVertical(mCampaignAPIValueMapper.getFreeTextPaddingVertical(padding));
        freeTextModel.setPaddingHorizontal(mCampaignAPIValueMapper.getFreeTextPaddingHorizontal(padding));
        // Unlike the call-to-action parser, this one reads two anchor keys, horizontalAnchor and
        // verticalAnchor, and parses each with its own method.
        freeTextModel.setHorizontalAnchor(mCampaignAnchorParserUtil.parseHorizontalAnchor(mJsonUtils.getString(freeTextObject, HORIZONTAL_ANCHOR)));
        freeTextModel.setVerticalAnchor(mCampaignAnchorParserUtil.parseVerticalAnchor(mJsonUtils.getString(freeTextObject, VERTICAL_ANCHOR)));
        freeTextModel.setBackgroundColor(mCampaignAPIValueMapper.getColor(mJsonUtils.getString(freeTextObject, BACKGROUND_COLOR)));
        // The transparency flag is stored alongside the background colour; neither value overrides
        // the other here.
        freeTextModel.setTransparentBackground(mJsonUtils.getBoolean(freeTextObject, TRANSPARENT_BACKGROUND));
        // The text-box parser returns an empty list, not null, when isEmpty reports the textboxes
        // array empty.
        freeTextModel.setTextBoxModels(mCampaignTextBoxParserModule.parseTextBoxModels(mJsonUtils.getJSONArray(freeTextObject, TEXT_BOXES)));
        // fontColor uses the same getColor mapping as backgroundColor above.
        freeTextModel.setFontColor(mCampaignAPIValueMapper.getColor(mJsonUtils.getString(freeTextObject, FONT_COLOR)));
        return freeTextModel;
    }
}
