package com.hm.widget.searchview;

/**
 * One row of a SearchView's suggestion list: the query it submits when tapped and its icon.
 */
public class SearchSuggestion {

    private final SearchQuery mSearchQuery;

    private int mIconResId;

    public SearchSuggestion(SearchQuery searchQuery) {
        mSearchQuery = searchQuery;
    }

    public SearchQuery getSearchQuery() {
        return mSearchQuery;
    }

    public String getSearchQueryText() {
        return mSearchQuery != null ? mSearchQuery.getQueryText() : null;
    }

    /**
     * The text the row shows.
     */
    public String getText() {
        return mSearchQuery != null ? mSearchQuery.getVisibleQueryText() : null;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }
}
