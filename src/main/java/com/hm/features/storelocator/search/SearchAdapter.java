/*
 * Base for store searches. It holds the context, country, radius and query that subclasses set in
 * searchForStores and read again when their backend answers. It forwards each outcome to at most
 * one listener. Subclasses must store the query before notifying, since result notifications pass
 * it along.
 */
package com.hm.features.storelocator.search;

import android.content.Context;

import com.hm.features.storelocator.api.model.Store;
import com.hm.widget.searchview.SearchQuery;

import java.util.List;

public abstract class SearchAdapter {
    private Context mContext;
    private SearchQuery mOriginalQuery;
    private String mCountryCode;
    private OnSearchResultsListener mOnSearchResultsListener;
    private int mSearchRadius;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnSearchResultsListener(OnSearchResultsListener onSearchResultsListener) {
        mOnSearchResultsListener = onSearchResultsListener;
    }

    /**
     * With no listener set, the result is dropped silently; the listener therefore has to be
     * registered before a search completes.
     */
    protected void notifySearchResultReceived(List<Store> stores) {
        if (mOnSearchResultsListener != null) {
            mOnSearchResultsListener.onSearchResultReceived(stores, mOriginalQuery);
        }
    }

    protected void notifySearchRequestError() {
        if (mOnSearchResultsListener != null) {
            mOnSearchResultsListener.onSearchRequestError();
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected SearchQuery getOriginalQuery() {
        return mOriginalQuery;
    }

    protected void setOriginalQuery(SearchQuery originalQuery) {
        mOriginalQuery = originalQuery;
    }

    protected String getCountryCode() {
        return mCountryCode;
    }

    protected void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public int getSearchRadius() {
        return mSearchRadius;
    }

    protected void setSearchRadius(int searchRadius) {
        this.mSearchRadius = searchRadius;
    }

    /**
     * Implementations record the country, radius and query here before starting their request,
     * because the result callbacks read them back.
     */
    abstract public void searchForStores(SearchQuery searchQuery, String countryCode, int searchRadius);
}
