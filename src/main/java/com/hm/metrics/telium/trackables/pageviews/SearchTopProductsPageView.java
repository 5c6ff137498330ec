/*
 * Adds an optional top-products part to the base page parameters of a search page view.
 */
package com.hm.metrics.telium.trackables.pageviews;

import com.hm.metrics.telium.components.SearchTopProductsComponent;

import java.util.HashMap;
import java.util.Map;

public class SearchTopProductsPageView extends TealiumPageView {

    private SearchTopProductsComponent mSearchTopProductsComponent;

    public void setSearchTopProductsComponent(SearchTopProductsComponent searchTopProductsComponent) {
        this.mSearchTopProductsComponent = searchTopProductsComponent;
    }

    @Override
    public Map<String, Object> getTrackingParameters() {
        // Builds a new map on each call. The part is merged after the page fields, so its keys
        // win, and it is skipped while unset.
        Map<String, Object> params = new HashMap<>();

        params.putAll(mParams);
        if (mSearchTopProductsComponent != null) {
            params.putAll(mSearchTopProductsComponent.getTrackingParameters());
        }
        return params;
    }

}
