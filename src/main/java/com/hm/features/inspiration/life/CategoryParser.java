/*
 * Parses the JSON response for one inspiration life category. handleJsonData reads the list of
 * teaser urls, the small teasers (each parsed by a new TeaserParserComponent), the url of the next
 * teaser batch and optional page metrics. The getters expose these results afterwards, so they
 * return null or empty until handleJsonData has run. Small teasers accumulate across calls because
 * their list is created once in the constructor, while the url list and metrics are replaced on
 * each call.
 */
package com.hm.features.inspiration.life;

import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserParserComponent;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser implements JsonHandler {

    private static final String KEY_PAGE_ID = "pageId";

    private static final String KEY_PAGE_CATEGORY = "categoryId";

    private static final String KEY_METRICS = "metrics";

    private static final String ID_TEASERS = "teasers";

    private static final String ID_SMALL_TEASERS = "smallTeaserList";

    private static final String ID_NEXT_SET = "nextSet";

    private CategoryMetrics mMetrics;

    /**
     * Stays at its previous value when a response has no non-empty next-set url.
     */
    private String mNextSet = null;

    private JSONUtils mJsonUtils;

    private List<Teaser> mSmallTeasers;

    private ArrayList<String> mTeaserURLs;

    public CategoryParser() {
        mJsonUtils = new JSONUtils();
        mSmallTeasers = new ArrayList<Teaser>();
    }

    public List<Teaser> getSmallTeasers() {
        return mSmallTeasers;
    }

    private void handleSmallTeasers(JSONObject json) throws JSONException {
        JSONArray array = mJsonUtils.getJSONArray(json, ID_SMALL_TEASERS);

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = mJsonUtils.getJSONObject(array, i);
            Teaser teaserData = new TeaserParserComponent().parseTeaser(jsonObject);
            mSmallTeasers.add(teaserData);
        }

    }

    public static class CategoryMetrics {
        String mPageCategory;
        String mPageId;

        public CategoryMetrics(String pageId, String pageCategory) {
            mPageCategory = pageCategory;
            mPageId = pageId;
        }

        public String getPageId() {
            return mPageId;
        }

        public String getPageCategory() {
            return mPageCategory;
        }
    }

    @Override
    public void handleJsonData(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        mTeaserURLs = new ArrayList<String>();
        // Unlike the other keys, this one is required. A missing teasers array throws
        // JSONException and aborts the parse before the small teasers, next set and metrics are
        // read.
        JSONArray array = json.getJSONArray(ID_TEASERS);
        for (int i = 0, l = array.length(); i < l; i++) {
            String url = array.getString(i);
            mTeaserURLs.add(url);
        }
        handleSmallTeasers(json);

        try {
            // getString throws when the key is absent; a missing next set is logged as a warning
            // rather than failing the parse.
            String nextSet = json.getString(ID_NEXT_SET);
            if (nextSet != null && !nextSet.isEmpty()) {
                mNextSet = nextSet;
            }
        } catch (JSONException e) {
            DebugUtils.warn("Missing url to next life category teaser batch.");
        }

        // Metrics
        mMetrics = parseMetrics(mJsonUtils.getJSONObject(json, KEY_METRICS));
    }

    /**
     * Returns null unless the metrics object exists and both the page id and the category are
     * found; the constructor takes the id first.
     */
    private CategoryMetrics parseMetrics(JSONObject json) {
        if (json == null) {
            return null;
        }

        String id = mJsonUtils.getString(json, KEY_PAGE_ID);
        String category = mJsonUtils.getString(json, KEY_PAGE_CATEGORY);

        if (id != null && category != null) {
            return new CategoryMetrics(id, category);
        } else {
            return null;
        }
    }

    public ArrayList<String> getTeasersUrls() {
        return mTeaserURLs;
    }

    public CategoryMetrics getMetrics() {
        return mMetrics;
    }

    public String getNextSet() {
        return mNextSet;
    }
}
