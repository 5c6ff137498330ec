/*
 * Turns a search info JSON object into a fresh SearchInfoElement holding the original, corrected
 * and blocked phrases plus a list of suggestion labels. parseSearchInfoElement must be called
 * before getSearchInfoElement, which otherwise returns null, and each call replaces the previous
 * element. A null node is accepted and yields an element with null phrases and an empty suggestion
 * list.
 */
package com.hm.features.store.productlisting.search;

import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInfoElementParser {

    private static final String SEARCH_PHRASE = "phrase";
    private static final String CORRECTED_PHRASE = "correctedPhrase";
    private static final String BLOCKED_PHRASE = "blockedPhrase";
    private static final String SUGGESTIONS = "suggestions";
    private static final String LABEL = "label";

    private JSONUtils mJSONUtils;
    private SearchInfoElement mSearchInfoElement;

    public SearchInfoElementParser() {
        mJSONUtils = new JSONUtils();
    }

    public void parseSearchInfoElement(JSONObject searchInfoNode) {
        // A new element per call keeps values from an earlier parse out of this one.
        mSearchInfoElement = new SearchInfoElement();
        parseCorrection(searchInfoNode);
        parseSearchPhrase(searchInfoNode);
        parseSuggestions(searchInfoNode);
        parseBlockedPhrase(searchInfoNode);
    }

    private void parseSearchPhrase(JSONObject searchInfoNode) {
        String searchPhrase = null;
        if (searchInfoNode != null) {
            searchPhrase = mJSONUtils.getString(searchInfoNode, SEARCH_PHRASE);
        }
        mSearchInfoElement.setSearchPhrase(searchPhrase);
    }

    private void parseBlockedPhrase(JSONObject searchInfoNode) {
        String blockedPhrase = null;
        if (searchInfoNode != null) {
            blockedPhrase = mJSONUtils.getString(searchInfoNode, BLOCKED_PHRASE);
        }
        mSearchInfoElement.setBlockedPhrase(blockedPhrase);
    }

    private void parseCorrection(JSONObject searchInfoNode) {
        String correctedPhrase = null;
        if (searchInfoNode != null) {
            correctedPhrase = mJSONUtils.getString(searchInfoNode, CORRECTED_PHRASE);
            // The literal text "null" is treated as no correction, so getActualSearchPhrase on the
            // element falls back to the original phrase.
            correctedPhrase = "null".equals(correctedPhrase) ? null : correctedPhrase;
        }
        mSearchInfoElement.setCorrectedPhrase(correctedPhrase);
    }

    private void parseSuggestions(JSONObject searchInfoNode) {
        List<String> suggestions = new ArrayList<String>();
        if (searchInfoNode != null) {
            JSONArray suggestionsArray = mJSONUtils.getJSONArray(searchInfoNode, SUGGESTIONS);
            // Each array entry is an object whose label string becomes one suggestion, kept in
            // array order; for example, two entries labelled "jeans" and "jackets" give the list
            // [jeans, jackets].
            for (int i = 0; i < suggestionsArray.length(); i++) {
                JSONObject suggestionNode = mJSONUtils.getJSONObject(suggestionsArray, i);
                String suggestion = mJSONUtils.getString(suggestionNode, LABEL);
                suggestions.add(suggestion);
            }
        }
        mSearchInfoElement.setSuggestions(suggestions);
    }

    public SearchInfoElement getSearchInfoElement() {
        return mSearchInfoElement;
    }

}
