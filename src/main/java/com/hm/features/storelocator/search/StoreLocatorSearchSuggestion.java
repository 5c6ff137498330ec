/*
 * A search suggestion that chooses its icon from whether it is a history item and from its query
 * type, and exposes that type.
 */
package com.hm.features.storelocator.search;

import com.hm.R;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

public class StoreLocatorSearchSuggestion extends SearchSuggestion {
    private boolean mIsHistoryItem;

    public StoreLocatorSearchSuggestion(SearchQuery searchQuery, boolean isHistoryItem) {
        super(searchQuery);
        // Must be set before getIconResId runs below, because the icon choice checks it first.
        mIsHistoryItem = isHistoryItem;

        // Only StoreLocatorSearchQuery instances get an icon here; other queries keep whatever the
        // base class sets.
        if (searchQuery instanceof StoreLocatorSearchQuery) {
            StoreLocatorSearchQuery query = (StoreLocatorSearchQuery) searchQuery;
            int iconId = getIconResId(query.getQueryType());
            setIconResId(iconId);
        }
    }

    /**
     * Returns null when the query is not a StoreLocatorSearchQuery.
     */
    public StoreLocatorSearchQuery.QueryType getQueryType() {
        SearchQuery searchQuery = getSearchQuery();

        if (searchQuery instanceof StoreLocatorSearchQuery) {
            StoreLocatorSearchQuery storeLocatorSearchQuery = (StoreLocatorSearchQuery) searchQuery;
            return storeLocatorSearchQuery.getQueryType();
        }

        return null;
    }

    private int getIconResId(StoreLocatorSearchQuery.QueryType queryType) {

        // History items always get the history icon whatever their type; a non-history item needs
        // a non-null type for the switch.
        if (mIsHistoryItem) {
            return R.drawable.store_locator_search_history_icon;
        }

        switch (queryType) {
            case STORE_SEARCH_QUERY:
                return R.drawable.store_locator_search_store_icon;
            default:
                return R.drawable.store_locator_search_location_icon;
        }
    }


}
