/*
 * Builds a Gson request body that nests the country code and wildcard search string under one
 * "storeSearchSuggestionsRequest" object, with the inner field names countryCode and searchString
 * as its JSON keys.
 */
package com.hm.features.storelocator.api.model;

import com.google.gson.annotations.SerializedName;

public class SearchSuggestionsRequest {
    @SerializedName("storeSearchSuggestionsRequest") private RequestObject mRequestObject = new RequestObject();

    public SearchSuggestionsRequest(String countryCode, String searchStringWithWildcards) {
        mRequestObject.countryCode = countryCode;
        mRequestObject.searchString = searchStringWithWildcards;
    }

    private class RequestObject {
        public String countryCode;
        public String searchString;
    }
}
