/*
 * Holds the state needed to fetch a listing again: pagination, search phrase details, refinement,
 * filters, sort order, a raw override query string and metric ids. The search info and filter
 * objects are final and are updated in place by copying fields, so references returned by their
 * getters stay valid across updates. Page and product count fall back to 0 while no Pagination has
 * been set.
 */
package com.hm.features.store.productlisting;

import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.search.SearchInfoElement;

import java.io.Serializable;

/**
 * Contains the information needed to refetch a certain filter/sorting/refinements state.
 *
 */
public class SearchResult implements Serializable {
    /**
     * A fixed id keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 9066444322292791315L;
    
    private Pagination mPagination;
    private final SearchInfoElement mSearchInfoElement = new SearchInfoElement();
    private Refinement mRefinement;
    private final FilterCollection mFilters = new FilterCollection();
    /**
     * New results start sorted by relevance until setSortOrder is called.
     */
    private SortOrder mSortOrder = SortOrder.RelevanceDesc;
    private String mCategoryAndFilterOverride;
    private String mMetricPageId;
    private String mMetricCategoryId;

    /**
     * Enum for possible sort orders
     */
    public enum SortOrder {
        /**
         * Each constant carries the sort name sent to the API; ascending price uses "PRICE", not a
         * suffixed form.
         */
        RelevanceDesc("RELEVANCE_DESC"),
        NewFromDesc("NEWFROM_DESC"),
        PriceAsc("PRICE"),
        PriceDesc("PRICE_DESC");

        private String mApiSortOrderName;

        SortOrder(String apiSortOrderName) {
            mApiSortOrderName = apiSortOrderName;
        }

        public String getApiSortOrderName() {
            return mApiSortOrderName;
        }
    }

    public static SearchResult newSearchResult() {
        return new SearchResult();
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public void setPagination(Pagination pagination) {
        mPagination = pagination;
    }

    public int getProductCount() {
        // Returns 0 with no pagination, which callers cannot tell apart from an empty result.
        return mPagination != null ? mPagination.getProductCount() : 0;
    }

    public int getPage() {
        return mPagination != null ? mPagination.getPage() : 0;
    }

    public SearchInfoElement getSearchInfoElement() {
        return mSearchInfoElement;
    }

    public void updateSearchInfoElement(SearchInfoElement searchInfoElement) {
        // Copies the four fields into the existing element rather than replacing it; a null
        // argument clears all four.
        if (searchInfoElement != null) {
            mSearchInfoElement.setCorrectedPhrase(searchInfoElement.getCorrectedPhrase());
            mSearchInfoElement.setSearchPhrase(searchInfoElement.getSearchPhrase());
            mSearchInfoElement.setBlockedPhrase(searchInfoElement.getBlockedPhrase());
            mSearchInfoElement.setSuggestions(searchInfoElement.getSuggestions());
        } else {
            mSearchInfoElement.setCorrectedPhrase(null);
            mSearchInfoElement.setSearchPhrase(null);
            mSearchInfoElement.setBlockedPhrase(null);
            mSearchInfoElement.setSuggestions(null);
        }
    }

    public Refinement getRefinement() {
        return mRefinement;
    }

    public void setRefinement(Refinement refinement) {
        mRefinement = refinement;
    }

    public FilterCollection getFilterCollection() {
        return mFilters;
    }

    public void setFilters(FilterCollection filters) {
        // Null clears the existing filters; otherwise color, concept and size filter categories
        // are copied into the held collection.
        if (filters == null) {
            mFilters.clearFilters();
        } else {
            mFilters.setColorFilters(filters.getColorFilters());
            mFilters.setConceptFilters(filters.getConceptFilters());
            mFilters.setSizeFilterCategories(filters.getSizeFilterCategories());
        }
    }

    public SortOrder getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getCategoriesAndFilterOverride() {
        return mCategoryAndFilterOverride;
    }

    /**
     * Sets the categories and filters passed which might override already given parameters (like colour, concept e.g.)
     *
     * @param categoryAndFilterOverride the override parameters; a leading '&' is added if missing.
     */
    public void setCategoriesAndFilterOverride(String categoryAndFilterOverride) {
        //Ensure the string starts with '&'
        if (categoryAndFilterOverride != null && !categoryAndFilterOverride.startsWith("&")) {
            categoryAndFilterOverride = "&" + categoryAndFilterOverride;
        }
        mCategoryAndFilterOverride = categoryAndFilterOverride;
    }

    public String getMetricPageId() {
        return mMetricPageId;
    }

    public void setMetricPageId(String metricPageId) {
        mMetricPageId = metricPageId;
    }

    public String getMetricCategoryId() {
        return mMetricCategoryId;
    }

    public void setMetricCategoryId(String metricCategoryId) {
        mMetricCategoryId = metricCategoryId;
    }
    
}
