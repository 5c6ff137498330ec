/*
 * Fills the page parameters of a product listing from a search result, treating the page as either
 * a search page or an editorial page. setAdditionalData picks the case from the search and blocked
 * phrases, then sets the page ID and category. It always records the active filter count. The
 * filter list text is written only when some filter or refinement category is active. The count
 * and the list come from the same inputs, so they describe the same selection.
 */
package com.hm.metrics.telium.trackables.pageviews;

import android.text.TextUtils;

import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.productlisting.search.SearchInfoElement;

public class ProductListingPageView extends TealiumPageView {

    private static final String UDO_KEY_SEARCH_TERM = "page_search_term";
    private static final String UDO_KEY_PAGE_SEARCH_TYPE = "page_search_type";
    private static final String UDO_KEY_SEARCH_RESULTS_SIZE = "page_search_results";
    private static final String UDO_KEY_FILTERS_LIST = "page_filter_list";
    private static final String UDO_KEY_SELECTED_FILTERS_COUNT = "page_filter_count";

    /**
     * Segments of the filter list carry these prefixes and are joined by " > ", giving for example
     * "colour: X > sizeCategory: Y".
     */
    private static final String FILTER_TYPE_SEPARATOR = " > ";
    private static final String FILTER_TYPE_COLOR = "colour: ";
    private static final String FILTER_TYPE_CONCEPT = "concept: ";
    private static final String FILTER_TYPE_SIZE = "sizeCategory: ";
    private static final String FILTER_TYPE_CATEGORY = "searchCategory: ";

    public void setAdditionalData(SearchResult searchResult) {
        SearchInfoElement searchInfo = searchResult.getSearchInfoElement();
        String searchPhrase = searchInfo.getSearchPhrase();
        String blockedPhrase = searchInfo.getBlockedPhrase();
        Refinement refinement = searchResult.getRefinement();
        // A refinement category exists only when the result has a refinement, and it counts as a
        // filter only on search pages.
        RefinementCategory refinementCategory = (refinement != null) ? refinement.getCurrentRefinementCategory() : null;
        FilterCollection filterCollection = searchResult.getFilterCollection();

        // If either phrase is non-empty, the page is a search page.
        if (!TextUtils.isEmpty(searchPhrase) || !TextUtils.isEmpty(blockedPhrase)) {
            //search type page
            String metricsSearchString = (blockedPhrase != null) ? blockedPhrase : searchPhrase;
            setSearchTerm(metricsSearchString);
            setSearchResults(searchResult.getProductCount());
            setPageId("Search result");
            setPageCategory("SEARCH");
            setFilterCount(getActiveFiltersCount(filterCollection, refinementCategory));
            setFilterList(filterCollection, refinementCategory);
        } else {
            //editorial type page
            if (searchResult.getProductCount() > 0) {
                setPageId(searchResult.getMetricPageId());
                setPageCategory(searchResult.getMetricCategoryId());
            } else {
                setPageId("No products found");
                setPageCategory("Error");
            }
            // The refinement category is ignored here, so the editorial count and list cover only
            // the filter collection.
            setFilterCount(getActiveFiltersCount(filterCollection, null));
            setFilterList(filterCollection, null);
        }
    }

    private void setSearchTerm(String searchTerm) {
        // A null search term leaves any earlier value in place.
        if (searchTerm != null) {
            mParams.put(UDO_KEY_SEARCH_TERM, searchTerm);
        }
    }

    private void setSearchResults(int resultsCount) {
        mParams.put(UDO_KEY_SEARCH_RESULTS_SIZE, String.valueOf(resultsCount));
    }

    public void setPageSearchType(String searchType) {
        mParams.put(UDO_KEY_PAGE_SEARCH_TYPE, searchType);
    }

    private void setFilterList(FilterCollection filterCollection, RefinementCategory refinementCategory) {
        // With no active filter and no category, the list key is not written, while the count key
        // is still written.
        if ((filterCollection != null && filterCollection.hasActiveFilters()) || refinementCategory != null) {
            String filterList = buildFilterString(filterCollection, refinementCategory);
            mParams.put(UDO_KEY_FILTERS_LIST, filterList);
        }
    }

    private void setFilterCount(int activeFiltersCount) {
        mParams.put(UDO_KEY_SELECTED_FILTERS_COUNT, String.valueOf(activeFiltersCount));
    }

    private static String buildFilterString(FilterCollection filterCollection, RefinementCategory refinementCategory) {
        StringBuilder filterList = new StringBuilder();

        if (filterCollection != null) {
            String colorFilters = filterCollection.getActiveColorFiltersString();
            String conceptFilters = filterCollection.getActiveConceptFiltersString();
            String sizeFilters = filterCollection.getActiveSizeFiltersString();

            // Each null segment is skipped, and a separator is added only when text is already
            // present, so the string never starts with " > ". With only a concept and a category
            // active, the result is "concept: A > searchCategory: B".
            if (colorFilters != null) {
                filterList.append(FILTER_TYPE_COLOR);
                filterList.append(colorFilters);
            }
            if (conceptFilters != null) {
                if (filterList.length() > 0) {
                    filterList.append(FILTER_TYPE_SEPARATOR);
                }
                filterList.append(FILTER_TYPE_CONCEPT);
                filterList.append(conceptFilters);
            }
            if (sizeFilters != null) {
                if (filterList.length() > 0) {
                    filterList.append(FILTER_TYPE_SEPARATOR);
                }
                filterList.append(FILTER_TYPE_SIZE);
                filterList.append(sizeFilters);
            }
        }

        if (refinementCategory != null) {
            if (filterList.length() > 0) {
                filterList.append(FILTER_TYPE_SEPARATOR);
            }
            filterList.append(FILTER_TYPE_CATEGORY);
            filterList.append(refinementCategory.getMetricCategoryId());
        }

        return filterList.toString();
    }

    /**
     * Counts each active colour, concept and size filter one by one, plus one for a refinement
     * category. For example, two colours, one size and a category give 4.
     */
    private static int getActiveFiltersCount(FilterCollection filterCollection, RefinementCategory refinementCategory) {
        int activeFiltersCount = 0;
        if (filterCollection != null) {
            activeFiltersCount += filterCollection.getActiveColorFilters().size();
            activeFiltersCount += filterCollection.getActiveConceptFilters().size();
            activeFiltersCount += filterCollection.getActiveSizeFilters().size();
        }
        if (refinementCategory != null) {
            activeFiltersCount += 1;
        }
        return activeFiltersCount;
    }

}
