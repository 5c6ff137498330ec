/*
 * Parses the store search-suggestion response into StoreLocatorSearchSuggestion objects. Each
 * suggestion string becomes a query whose type depends on its ending: text ending in a
 * parenthesised number is a location query, anything else a store query. handleJsonData fills the
 * list, which getSuggestions returns, and each call starts a fresh list.
 */
package com.hm.features.storelocator.api;

import android.text.TextUtils;

import com.hm.features.storelocator.search.StoreLocatorSearchQuery;
import com.hm.features.storelocator.search.StoreLocatorSearchSuggestion;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionsParser implements JsonHandler {
    private static final String STORE_COUNT_REGEX = "\\(\\d+\\)$";
    /**
     * With matches(), the whole string must end in digits inside parentheses. For example,
     * "Springfield (12)" matches, while "Springfield 12" and "(12) Springfield" do not. Because
     * ".*" does not cross line breaks by default, multi-line text does not match.
     */
    private static final Pattern REGIONAL_SUGGESTION_REGEX_PATTERN
            = Pattern.compile(".*" + STORE_COUNT_REGEX);
    private static final String KEY_SEARCH_SUGGESTIONS_RESPONSE = "storeSearchSuggestionsResponse";
    private static final String KEY_SUGGESTIONS = "suggestions";
    private static final String KEY_SUGGESTION = "suggestion";

    private List<SearchSuggestion> mSuggestions;
    private JSONUtils mJsonUtils;

    @Override
    public void handleJsonData(String jsonString) throws JSONException {
        // Both fields are reset on every call. mJsonUtils must be set first because
        // parseSuggestionsArray uses it.
        mJsonUtils = new JSONUtils();
        mSuggestions = new ArrayList<>();

        JSONArray suggestionsArray = parseSuggestionsArray(jsonString);

        for (int i = 0; i < suggestionsArray.length(); i++) {
            String suggestion = mJsonUtils.getString(suggestionsArray, i);

            // Empty strings are skipped, so the list can be shorter than the array.
            if (!TextUtils.isEmpty(suggestion)) {
                SearchQuery searchQuery = parseSearchQuery(suggestion);
                StoreLocatorSearchSuggestion searchSuggestion
                        = new StoreLocatorSearchSuggestion(searchQuery, false);
                mSuggestions.add(searchSuggestion);
            }
        }
    }

    public List<SearchSuggestion> getSuggestions() {
        return mSuggestions;
    }

    private JSONArray parseSuggestionsArray(String jsonString) {
        // Each nesting level is checked for null. If storeSearchSuggestionsResponse, suggestions
        // or the response itself is missing, this empty array is returned and no suggestions are
        // added.
        JSONArray suggestionsArray = new JSONArray();

        JSONObject responseJsonObject = mJsonUtils.getJSONObject(jsonString);
        JSONObject searchSuggestionsResponseJsonObject
                = responseJsonObject != null
                ? mJsonUtils.getJSONObject(responseJsonObject, KEY_SEARCH_SUGGESTIONS_RESPONSE)
                : null;
        JSONObject suggestionsJsonObject
                = searchSuggestionsResponseJsonObject != null
                ? mJsonUtils.getJSONObject(searchSuggestionsResponseJsonObject, KEY_SUGGESTIONS)
                : null;
        if (suggestionsJsonObject != null) {
            suggestionsArray = mJsonUtils.getJSONArray(suggestionsJsonObject, KEY_SUGGESTION);
        }
        return suggestionsArray;
    }

    private SearchQuery parseSearchQuery(String suggestion) {
        // Example: "Springfield (12)" becomes LOCATION_SEARCH_QUERY, while "Main Street" becomes
        // STORE_SEARCH_QUERY. The query text keeps the parenthesised number.
        if (!TextUtils.isEmpty(suggestion) && containsStoreCount(suggestion)) {
            return new StoreLocatorSearchQuery(suggestion,
                    StoreLocatorSearchQuery.QueryType.LOCATION_SEARCH_QUERY);
        }

        return new StoreLocatorSearchQuery(suggestion,
                StoreLocatorSearchQuery.QueryType.STORE_SEARCH_QUERY);
    }

    private boolean containsStoreCount(String suggestion) {
        return REGIONAL_SUGGESTION_REGEX_PATTERN.matcher(suggestion).matches();
    }
}
