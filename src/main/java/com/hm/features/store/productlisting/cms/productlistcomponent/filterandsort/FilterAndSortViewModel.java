/*
 * Holds what a FilterAndSortView displays, namely active-filter text, chosen sort order and
 * refine-button visibility, and reports the ProductListingFilterAndSortView component type that
 * FilterAndSortViewScrollHelper searches the component list for.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort;

import android.view.View;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.productlisting.SearchResult;

public class FilterAndSortViewModel implements CmsPageComponent {

    /**
     * Null or empty hides the active-filter row in the view.
     */
    private String mFilterDisplayText;

    /**
     * Null leaves the spinner unchanged; the view writes the user's pick back here.
     */
    private SearchResult.SortOrder mSelectedSortOrder;

    /**
     * A View visibility constant; GONE by default, matching init hiding the refine button.
     */
    private int mRefineButtonVisibility = View.GONE;

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.ProductListingFilterAndSortView;
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

    public String getFilterDisplayText() {
        return mFilterDisplayText;
    }

    public void setFilterDisplayText(String filterDisplayText) {
        mFilterDisplayText = filterDisplayText;
    }

    public SearchResult.SortOrder getSelectedSortOrder() {
        return mSelectedSortOrder;
    }

    public void setSelectedSortOrder(SearchResult.SortOrder selectedSortOrder) {
        mSelectedSortOrder = selectedSortOrder;
    }

    public int getRefineButtonVisibility() {
        return mRefineButtonVisibility;
    }

    public void setRefineButtonVisibility(int refineButtonVisibility) {
        mRefineButtonVisibility = refineButtonVisibility;
    }
}
