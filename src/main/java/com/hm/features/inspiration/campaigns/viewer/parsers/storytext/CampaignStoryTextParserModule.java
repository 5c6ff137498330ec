/*
 * Parses story-text overlay entries into StoryTextModel objects. Each model holds position, width,
 * headline, preamble, vignette, a headline font path and a font colour. parseStoryTexts walks the
 * array, passes each element to parseStoryText and keeps every non-null result in input order.
 * Position and width go through CampaignParserUtil.parsePercentage. Font face and colour go
 * through a CampaignAPIValueMapper built from the constructor's Context.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.storytext;

import android.content.Context;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAPIValueMapper;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignParserUtil;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignStoryTextParserModule {
    private static final String LEFT = "left";
    private static final String TOP = "top";
    private static final String WIDTH = "width";
    private static final String HEADLINE = "headline";
    private static final String PREAMBLE = "preamble";
    private static final String VIGNETTE = "vignette";
    private static final String FONT_FACE = "fontFace";
    private static final String FONT_COLOR = "fontColor";

    private final JSONUtils mJsonUtils = new JSONUtils();
    private final CampaignParserUtil mCampaignParserUtil = new CampaignParserUtil();
    private final CampaignAPIValueMapper mCampaignAPIValueMapper;

    public CampaignStoryTextParserModule(Context context) {
        mCampaignAPIValueMapper = new CampaignAPIValueMapper(context);
    }

    public List<StoryTextModel> parseStoryTexts(JSONArray storyFreeTextArray) {
        List<StoryTextModel> storyTextModels = new ArrayList<>();
        // When isEmpty reports the array empty the loop is skipped, and a fresh empty list is
        // still returned.
        if (!mJsonUtils.isEmpty(storyFreeTextArray)) {
            for (int i = 0; i < storyFreeTextArray.length(); i++) {
                StoryTextModel storyTextModel = parseStoryText(mJsonUtils.getJSONObject(storyFreeTextArray, i));
                if (storyTextModel != null) {
                    storyTextModels.add(storyTextModel);
                }
            }
        }
        return storyTextModels;
    }

    public StoryTextModel parseStoryText(JSONObject storyFreeTextObject) {
        // Null is the only rejection: unlike call-to-action entries, no field is required, so an
        // object with no keys still yields a model.
        if (storyFreeTextObject == null) {
            return null;
        }
        StoryTextModel storyTextModel = new StoryTextModel();
        // left, top and width share the percentage conversion used by the other overlay parsers.
        storyTextModel.setLeft(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(storyFreeTextObject, LEFT)));
        storyTextModel.setTop(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(storyFreeTextObject, TOP)));
        storyTextModel.setWidth(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(storyFreeTextObject, WIDTH)));
        // Headline, preamble and vignette are stored as the raw strings read from the object, with
        // no mapping.
        storyTextModel.setHeadline(mJsonUtils.getString(storyFreeTextObject, HEADLINE));
        storyTextModel.setPreamble(mJsonUtils.getString(storyFreeTextObject, PREAMBLE));
        storyTextModel.setVignette(mJsonUtils.getString(storyFreeTextObject, VIGNETTE));
        // The single fontFace key sets only the headline's font path; preamble and vignette get no
        // font from this parser.
        storyTextModel.setHeadlineFontPath(mCampaignAPIValueMapper.getFontPath(mJsonUtils.getString(storyFreeTextObject, FONT_FACE)));
        // fontColor is converted by the same getColor mapping the other overlay parsers use.
        storyTextModel.setFontColor(mCampaignAPIValueMapper.getColor(mJsonUtils.getString(storyFreeTextObject, FONT_COLOR)));
        return storyTextModel;
    }
}
