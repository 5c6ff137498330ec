/*
 * Turns one JSON reply into a list of distinct article ids, in the order the results give them. It
 * also keeps the reply's status and error strings in fields for the getters to read afterwards.
 * Call parseImageSearchResult first: each call overwrites both fields, so the getters always
 * describe the last reply parsed.
 */
package com.hm.features.imagesearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the visual search service's answer: its status, its errors, and the article id of each
 * matching image, best match first.
 */
public class ImageSearchResultParser {

    private String mStatusCode;
    private List<String> mImageSearchErrors;

    public List<String> parseImageSearchResult(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        mStatusCode = root.optString("status", null);
        JSONArray errors = root.optJSONArray("error");
        // Reset before reading, so a missing or empty error array leaves null rather than the
        // previous reply's errors.
        mImageSearchErrors = null;
        if (errors != null && errors.length() > 0) {
            mImageSearchErrors = new ArrayList<String>();
            for (int i = 0; i < errors.length(); i++) {
                mImageSearchErrors.add(errors.getString(i));
            }
        }
        ArrayList<String> articleIds = new ArrayList<String>();
        JSONArray results = root.optJSONArray("result");
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject valueMap = results.getJSONObject(i).optJSONObject("value_map");
                String articleId = valueMap == null ? null : valueMap.optString("article_id", null);
                // Results without a value_map or an article_id are skipped. A repeated id keeps
                // only its first position, so ids a, b, a give [a, b].
                if (articleId != null && !articleIds.contains(articleId)) {
                    articleIds.add(articleId);
                }
            }
        }
        return articleIds;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public List<String> getImageSearchErrors() {
        return mImageSearchErrors;
    }
}
