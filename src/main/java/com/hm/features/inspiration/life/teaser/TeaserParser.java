/*
 * Reads a JSON response whose root object holds a "teasers" array. It turns each element into a
 * Teaser with a fresh TeaserParserComponent and appends it to the list that getTeasers returns.
 */
package com.hm.features.inspiration.life.teaser;

import com.hm.scom.JsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaserParser implements JsonHandler {
    private static final String ID_TEASERS = "teasers";

    /**
     * Accumulates across calls, so a parser that handles two responses returns the teasers of
     * both.
     */
    private List<Teaser> mTeasers = new ArrayList<Teaser>();

    @Override
    public void handleJsonData(String response) throws JSONException {

        JSONObject root = new JSONObject(response);
        // getJSONArray throws JSONException when the key is missing or not an array, and
        // handleJsonData passes that on to its caller.
        JSONArray teasersJson = root.getJSONArray(ID_TEASERS);

        int size = teasersJson.length();
        for (int i = 0; i < size; i++) {
            TeaserParserComponent component = new TeaserParserComponent();
            Teaser teaser = component.parseTeaser(teasersJson.getJSONObject(i));
            mTeasers.add(teaser);
        }
    }

    public List<Teaser> getTeasers() {
        return mTeasers;
    }
}
