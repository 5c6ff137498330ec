/*
 * A bean of five nullable strings and a search type, all null until set through the setters. One
 * class serves every kind of suggestion row, and searchType is the field that tells them apart.
 */
package com.hm.search.Model;

import com.hm.features.store.SearchType;

/**
 * One suggestion row of the search preview (a term, a category, a did-you-mean or a no-hits
 * suggestion), filled by SearchPreviewParser.
 */
public class SuggestionTermElement {

    private String link;

    private String term;

    private String category;

    private String detailText;

    private String displayText;

    /**
     * Null until setSearchType; this holds the row's kind, while the strings hold its content.
     */
    private SearchType.SearchTypeEnum searchType;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public SearchType.SearchTypeEnum getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType.SearchTypeEnum searchType) {
        this.searchType = searchType;
    }
}
