/*
 * Converts the textboxes array inside a free-text entry into TextBoxModel objects. Each holds
 * text, font path, bottom margin, font size, alignment and an all-caps flag. parseTextBoxModels
 * iterates the array and collects the results of parseTextBox in input order. Font face and margin
 * strings go through CampaignAPIValueMapper, and alignment strings go through a private switch.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.freetext;

import android.content.Context;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.TextAlignment;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.TextBoxModel;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAPIValueMapper;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignTextBoxParserModule {
    private static final String TEXT = "text";
    private static final String FONT_FACE = "fontFace";
    private static final String MARGIN_BOTTOM = "marginBottom";
    private static final String FONT_SIZE = "fontSize";
    private static final String TEXT_ALIGNMENT = "textAlignment";
    private static final String ALL_CAPS = "allCaps";

    /**
     * Accepted alignment values; the switch below compares them with String equality, so case must
     * match exactly.
     */
    private static final String TEXT_ALIGNMENT_LEFT = "left";
    private static final String TEXT_ALIGNMENT_CENTER = "center";
    private static final String TEXT_ALIGNMENT_RIGHT = "right";

    private final JSONUtils mJsonUtils = new JSONUtils();
    private final CampaignAPIValueMapper mCampaignAPIValueMapper;

    public CampaignTextBoxParserModule(Context context) {
        mCampaignAPIValueMapper = new CampaignAPIValueMapper(context);
    }

    public List<TextBoxModel> parseTextBoxModels(JSONArray textBoxArray) {
        List<TextBoxModel> textBoxModels = new ArrayList<>();
        // An array that isEmpty reports as empty gives a fresh empty list rather than null.
        if (mJsonUtils.isEmpty(textBoxArray)) {
            return textBoxModels;
        }
        for (int i = 0; i < textBoxArray.length(); i++) {
            TextBoxModel textBoxModel = parseTextBox(mJsonUtils.getJSONObject(textBoxArray, i));
            if (textBoxModel != null) {
                textBoxModels.add(textBoxModel);
            }
        }
        return textBoxModels;
    }

    public TextBoxModel parseTextBox(JSONObject textBoxObject) {
        // A model is built without checking the object or any field, so every array element yields
        // an entry.
        TextBoxModel textBoxModel = new TextBoxModel();
        textBoxModel.setText(mJsonUtils.getString(textBoxObject, TEXT));
        textBoxModel.setFontPath(mCampaignAPIValueMapper.getFontPath(mJsonUtils.getString(textBoxObject, FONT_FACE)));
        // The bottom margin string is mapped by the free-text vertical margin rule rather than
        // read as a number.
        textBoxModel.setMarginBottom(mCampaignAPIValueMapper.getFreeTextMarginVertical(mJsonUtils.getString(textBoxObject, MARGIN_BOTTOM)));
        // fontSize is read directly as an int, with no mapping.
        textBoxModel.setFontSize(mJsonUtils.getInt(textBoxObject, FONT_SIZE));
        textBoxModel.setTextAlignment(parseTextAlignment(mJsonUtils.getString(textBoxObject, TEXT_ALIGNMENT)));
        textBoxModel.setAllCaps(mJsonUtils.getBoolean(textBoxObject, ALL_CAPS));
        return textBoxModel;
    }


    private TextAlignment parseTextAlignment(String textAlignmentString) {
        // Matching is exact: "Center" or "RIGHT" do not match any case and fall to the default.
        switch (textAlignmentString) {
            case TEXT_ALIGNMENT_LEFT:
                return TextAlignment.LEFT;
            case TEXT_ALIGNMENT_CENTER:
                return TextAlignment.CENTER;
            case TEXT_ALIGNMENT_RIGHT:
                return TextAlignment.RIGHT;
            // Any unmatched value, e.g. "justify", also yields LEFT, so left is both an explicit
            // choice and the fallback.
            default:
                return TextAlignment.LEFT;
        }
    }
}
