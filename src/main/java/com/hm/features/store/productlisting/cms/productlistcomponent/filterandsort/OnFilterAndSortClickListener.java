/*
 * Receives the filter and sort header's user actions: refine and filter button taps and a chosen
 * sort order.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort;

import com.hm.features.store.productlisting.SearchResult;

public interface OnFilterAndSortClickListener {
    void onRefineButtonClicked();

    void onFilterButtonClicked();

    void onSortOptionSelected(SearchResult.SortOrder sortOrder);
}
