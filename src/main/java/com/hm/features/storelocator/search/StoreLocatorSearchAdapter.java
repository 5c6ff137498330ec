package com.hm.features.storelocator.search;

import android.content.Context;

import com.hm.features.storelocator.api.StoreLocatorApi;
import com.hm.features.storelocator.api.model.Store;
import com.hm.utils.CollectionUtil;
import com.hm.widget.searchview.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-step search: a text search for stores, then a radius search around the first store found.
 * Only one search runs at a time.
 */
public class StoreLocatorSearchAdapter extends SearchAdapter implements OnSearchResultsListener {

    public static enum SearchStage {

        /**
         * Stage 1 - a search has initiated, the adapter will make a query search
         */
        STAGE_1_SEARCH_INITIATED,
        /**
         * Stage 2 - a query search is in progress, its first result leads to a location search
         */
        STAGE_2_QUERY_SEARCH,
        /**
         * Stage 3 - a location search is in progress, its result is passed to the listener
         */
        STAGE_3_LOCATION_SEARCH
    }

    private SearchStage mCurrentStage;

    public StoreLocatorSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void searchForStores(SearchQuery query, String countryCode, int searchRadius) {
        // A second call while a search is pending is ignored, not queued.
        if (mCurrentStage != null) {
            //a search is already in progress
            return;
        }

        setStage(SearchStage.STAGE_1_SEARCH_INITIATED);
        setCountryCode(countryCode);
        setSearchRadius(searchRadius);
        setOriginalQuery(query);
        makeQuerySearch(query);
    }

    @Override
    public void onSearchResultReceived(List<Store> stores, SearchQuery originalQuery) {
        // The switch dereferences mCurrentStage, so a callback arriving with no stage set throws.
        switch (mCurrentStage) {
            case STAGE_2_QUERY_SEARCH:
                if (!CollectionUtil.isEmpty(stores)) {
                    Store store = stores.get(0);// takes the first store and redirects into a radius search
                    makeRadiusSearch(store);
                } else {
                    // No match ends the search with an empty result and clears the stage so a new
                    // search can start.
                    notifySearchResultReceived(new ArrayList<Store>());
                    mCurrentStage = null;
                }
                break;
            case STAGE_3_LOCATION_SEARCH:
                notifySearchResultReceived(stores);
                mCurrentStage = null;
                break;
        }
    }

    @Override
    public void onSearchRequestError() {
        // An error at any stage ends the whole search.
        notifySearchRequestError();
        mCurrentStage = null;
    }

    /**
     * Public, so outside code can reset or force the stage. Setting null unblocks new searches.
     */
    public void setStage(SearchStage stage) {
        mCurrentStage = stage;
    }

    private void makeQuerySearch(SearchQuery searchQuery) {
        setStage(SearchStage.STAGE_2_QUERY_SEARCH);
        StoreLocatorApi.searchForStores(getContext(), searchQuery, getCountryCode(), this);
    }

    protected void makeRadiusSearch(Store store) {
        setStage(SearchStage.STAGE_3_LOCATION_SEARCH);
        // The store's coordinates are passed latitude first here, while GoogleSearchAdapter passes
        // longitude first to the same call.
        StoreLocatorApi.getStoresBasedOnPosition(getContext(), this, store.getLatitude(), store.getLongitude(), getCountryCode(), getSearchRadius());
    }

}
