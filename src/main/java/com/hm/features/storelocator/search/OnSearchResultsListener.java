/*
 * Callback pair through which a store search reports either stores with their query or a failure.
 */
package com.hm.features.storelocator.search;

import com.hm.features.storelocator.api.model.Store;
import com.hm.widget.searchview.SearchQuery;

import java.util.List;

public interface OnSearchResultsListener {

    void onSearchResultReceived(List<Store> stores, SearchQuery originalQuery);
    void onSearchRequestError();

}
