package com.hm.features.inspiration.life.tag;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse JSON data returned from a tag search.
 */
public class TagSearchResultBatchesParser implements JsonHandler {

    private static final String ID_TEASERS = "teasers";
    private static final String ID_TOTAL_MATCHES = "totalMatches";
    private static final String ID_TAG_TITLE = "tagTitle";
    private static final String ID_NEXT_SET = "nextSet";
    private static final String KEY_METRICS = "metrics";
    private static final String KEY_METRICS_PAGE_ID = "pageId";
    private static final String KEY_METRICS_PAGE_CATEGORY = "categoryId";

    private final ArrayList<String> mTagSearchResultBatches = new ArrayList<>();
    private int mTotalMatches = 0;
    private String mTagName = "";
    private String mNextSet = "";

    private String mMetricsPageId;
    private String mMetricsCategoryId;

    private JSONUtils mJSONUtils = new JSONUtils();

    @Override
    public void handleJsonData(final String jsonData) throws JSONException {
        // Parsing throws JSONException if "teasers", "totalMatches", "tagTitle" or "nextSet" is
        // missing. The metrics block is read through JSONUtils instead.
        JSONObject jsonObject = new JSONObject(jsonData);

        // Clean up old results.
        mTagSearchResultBatches.clear();

        String teasersKey = ID_TEASERS;
        JSONArray tagSearchTeaserBatchArray = jsonObject.getJSONArray(teasersKey);

        mTotalMatches = jsonObject.getInt(ID_TOTAL_MATCHES);
        mTagName = jsonObject.getString(ID_TAG_TITLE);
        mNextSet = jsonObject.getString(ID_NEXT_SET);

        int teasersCount = tagSearchTeaserBatchArray.length();
        for (int i = 0; i < teasersCount; i++) {
            // Each array entry is read as a string that identifies a batch, and is kept in server
            // order.
            String teaserId = tagSearchTeaserBatchArray.getString(i);
            mTagSearchResultBatches.add(teaserId);
        }

        parseMetricsData(jsonObject);
    }

    private void parseMetricsData(final JSONObject jsonObject) {
        JSONObject metricsJsonObj = mJSONUtils.getJSONObject(jsonObject, KEY_METRICS);

        mMetricsCategoryId = mJSONUtils.getString(metricsJsonObj, KEY_METRICS_PAGE_CATEGORY);
        mMetricsPageId = mJSONUtils.getString(metricsJsonObj, KEY_METRICS_PAGE_ID);
    }

    /**
     * Get the batches of teasers that were the result of the tag search.
     * A batch is supposed to be loaded from the server separately.
     * @return the tagSearchResultBatches
     */
    public ArrayList<String> getTagSearchResultBatches() {
        // Returns the internal list itself, which the next handleJsonData call clears and refills.
        return mTagSearchResultBatches;
    }

    /**
     * Get the number of search results that were the result of the tag search.
     * @return the number of search results.
     */
    public int getNrOfSearchResults() {
        return mTotalMatches;
    }

    /**
     * Get the tag name that was the subject of the tag search.
     * @return the tag name.
     */
    public String getTagName() {
        return mTagName;
    }

    /**
     * Get the URL for loading the next set of batches.
     * @return the next set.
     */
    public String getNextSetOfBatches() {
        return mNextSet;
    }

    /**
     * @return metrics page id
     */
    public String getMetricsPageId() {
        return mMetricsPageId;
    }

    /**
     * @return the metrics category id
     */
    public String getMetricsCategoryId() {
        return mMetricsCategoryId;
    }
}
