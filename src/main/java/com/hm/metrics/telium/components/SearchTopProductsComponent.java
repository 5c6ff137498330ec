/*
 * Reports a search event: the type and term come from setters and are put even when null, and each
 * call builds a new map.
 */
package com.hm.metrics.telium.components;

import java.util.HashMap;
import java.util.Map;

public class SearchTopProductsComponent implements TealiumTrackableComponent {

    private static final String UDO_KEY_PAGE_SEARCH_TYPE      = "page_search_type";
    private static final String UDO_KEY_PAGE_SEARCH_TERM      = "page_search_term"; // text searched by user
    private static final String UDO_KEY_EVENT_PAGE_SEARCH_RESULTS = "page_search_results";

    private String mEventPageSearchType;
    private String mSearchTerm;

    @Override
    public Map<String, Object> getTrackingParameters() {
        final Map<String, Object> params = new HashMap<>();
        params.put(UDO_KEY_PAGE_SEARCH_TYPE, mEventPageSearchType);
        params.put(UDO_KEY_PAGE_SEARCH_TERM, mSearchTerm);
        // The results key is always the string "1", whatever the term or type.
        params.put(UDO_KEY_EVENT_PAGE_SEARCH_RESULTS, "1");
        return params;
    }

    /**
     * Despite the parameter name, this sets the page_search_type value.
     */
    public void setEventPageSearchType(String productSearchType) {
        mEventPageSearchType = productSearchType;
    }

    public void setProductSearchTerm(String productSearchTerm) {
        mSearchTerm = productSearchTerm;
    }
}
