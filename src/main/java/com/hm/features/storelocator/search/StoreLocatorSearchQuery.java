package com.hm.features.storelocator.search;

import com.hm.widget.searchview.SearchQuery;

/**
 * Adds a query type that decides the suggestion icon and whether store locator suggestions are
 * kept.
 */
public class StoreLocatorSearchQuery extends SearchQuery {

    /**
     * Type of search query: a query for a location, or a query for a store.
     */
    public enum QueryType {
        /**
         * Location search query, e.g by city, region, country.
         */
        LOCATION_SEARCH_QUERY,
        /**
         * Store search query, e.g. by name, zip, phone.
         */
        STORE_SEARCH_QUERY
    }

    private QueryType mQueryType;

    /**
     * The type is never changed after construction.
     */
    public StoreLocatorSearchQuery(String queryText, QueryType type) {
        super(queryText);
        mQueryType = type;
    }

    public QueryType getQueryType() {
        return mQueryType;
    }

}
