package com.hm.widget.searchview;

/**
 * What a SearchView submits: the text to search for and, when that differs from what the user
 * sees (a typed text resolved through a suggestion), the visible text. A query is a free text
 * search when the user typed and submitted it, rather than picking a suggestion.
 */
public class SearchQuery {

    private String mQueryText;

    private String mVisibleQueryText;

    private boolean mFreeTextSearch;

    public SearchQuery(String queryText) {
        mQueryText = queryText;
    }

    public String getQueryText() {
        return mQueryText;
    }

    public void setQueryText(String queryText) {
        mQueryText = queryText;
    }

    /**
     * The text shown in the search field: the visible text when one is set, else the query text.
     */
    public String getVisibleQueryText() {
        return mVisibleQueryText != null ? mVisibleQueryText : mQueryText;
    }

    public void setVisibleQueryText(String visibleQueryText) {
        mVisibleQueryText = visibleQueryText;
    }

    public boolean isFreeTextSearch() {
        return mFreeTextSearch;
    }

    public void setFreeTextSearch(boolean freeTextSearch) {
        mFreeTextSearch = freeTextSearch;
    }

    public boolean equalsIgnoreCase(SearchQuery other) {
        return other != null && mQueryText != null && mQueryText.equalsIgnoreCase(other.getQueryText());
    }
}
