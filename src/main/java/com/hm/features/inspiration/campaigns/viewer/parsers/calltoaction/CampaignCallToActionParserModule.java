/*
 * Turns a JSON array of call-to-action entries from the campaign API into CallToActionModel
 * objects for the viewer overlay. parseCallToActions walks the array and hands each element to
 * parseCallToAction. parseCallToAction requires a non-empty appLink, then maps text, two colours,
 * a horizontal anchor and left/top percentages through the helper objects made in the constructor.
 * Entries that yield null are dropped, so the returned list holds only entries with an appLink and
 * can be shorter than the input.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.calltoaction;

import android.content.Context;
import android.text.TextUtils;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAPIValueMapper;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignAnchorParserUtil;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignParserUtil;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignCallToActionParserModule {
    private static final String APP_LINK = "appLink";
    private static final String TEXT = "text";
    private static final String BACKGROUND_COLOR = "background";
    private static final String TEXT_COLOR = "textColor";
    private static final String HORIZONTAL_ANCHOR = "anchor";
    private static final String LEFT = "left";
    private static final String TOP = "top";

    private final JSONUtils mJsonUtils = new JSONUtils();
    private final CampaignParserUtil mCampaignParserUtil = new CampaignParserUtil();
    /**
     * Needs the Context passed to the constructor, unlike the JSON and parser helpers created
     * inline.
     */
    private final CampaignAPIValueMapper mCampaignAPIValueMapper;
    private final CampaignAnchorParserUtil mCampaignAnchorParserUtil;

    public CampaignCallToActionParserModule(Context context) {
        mCampaignAPIValueMapper = new CampaignAPIValueMapper(context);
        mCampaignAnchorParserUtil = new CampaignAnchorParserUtil();
    }

    public List<CallToActionModel> parseCallToActions(JSONArray callToActionsArray) {
        List<CallToActionModel> callToActionModels = new ArrayList<>();
        // When isEmpty reports the array as empty, the caller still gets a fresh, mutable empty
        // list instead of null.
        if (mJsonUtils.isEmpty(callToActionsArray)) {
            return callToActionModels;
        }
        for (int i = 0; i < callToActionsArray.length(); i++) {
            // A null element or one without appLink comes back as null and is skipped. For
            // example, with three elements where the second lacks appLink, the list holds two
            // models in input order.
            CallToActionModel callToActionModel = parseCallToAction(mJsonUtils.getJSONObject(callToActionsArray, i));
            if (callToActionModel != null) {
                callToActionModels.add(callToActionModel);
            }
        }
        return callToActionModels;
    }

    public CallToActionModel parseCallToAction(JSONObject callToActionObject) {
        if (callToActionObject == null) {
            return null;
        }
        String appLink = mJsonUtils.getString(callToActionObject, APP_LINK);
        // appLink is the one required field: without it the entry is rejected before any other
        // field is read or a model is created.
        if (TextUtils.isEmpty(appLink)) {
            return null;
        }
        CallToActionModel callToActionModel = new CallToActionModel();
        callToActionModel.setAppLink(appLink);
        callToActionModel.setText(mJsonUtils.getString(callToActionObject, TEXT));
        // Colours arrive as strings and are converted by the same getColor mapping for both
        // background and text colour.
        callToActionModel.setBackgroundColor(mCampaignAPIValueMapper.getColor(mJsonUtils.getString(callToActionObject, BACKGROUND_COLOR)));
        callToActionModel.setTextColor(mCampaignAPIValueMapper.getColor(mJsonUtils.getString(callToActionObject, TEXT_COLOR)));
        // The JSON key for the horizontal anchor here is "anchor", not "horizontalAnchor" as in
        // the free-text parser.
        callToActionModel.setHorizontalAnchor(mCampaignAnchorParserUtil.parseHorizontalAnchor(mJsonUtils.getString(callToActionObject, HORIZONTAL_ANCHOR)));
        // left and top are percentage strings converted by parsePercentage, the same conversion
        // the free-text and story-text parsers use.
        callToActionModel.setLeft(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(callToActionObject, LEFT)));
        callToActionModel.setTop(mCampaignParserUtil.parsePercentage(mJsonUtils.getString(callToActionObject, TOP)));
        return callToActionModel;
    }
}
