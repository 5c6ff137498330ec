/*
 * Holds a history entry's text, optional category and expiry time, with the expiry and duplicate
 * checks that SearchHistoryStorage uses to filter and reorder its list.
 */
package com.hm.utils;

/**
 * One entry of the product search history: the searched text, the category it was narrowed to
 * (or null), and the time (epoch millis) after which it is dropped, see SearchTermUtil.
 */
public class SearchTerm {

    private String title;

    private String category;

    private Long expires;

    public SearchTerm(String title, String category) {
        this.title = title;
        this.category = category;
        // The expiry is fixed when the entry is created. A term saved again replaces the older
        // entry and brings this new expiry with it.
        this.expires = SearchTermUtil.searchTermsTimeToLive();
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public boolean isExpired() {
        // A missing expiry, as from JSON without that field, counts as expired, so such entries
        // are dropped on read.
        return expires == null || expires < System.currentTimeMillis();
    }

    /**
     * The same search: same text (case aside) and the same category.
     */
    public boolean isSameSearch(SearchTerm other) {
        return other != null && title != null && title.equalsIgnoreCase(other.title)
                && (category == null ? other.category == null : category.equals(other.category));
    }
}
