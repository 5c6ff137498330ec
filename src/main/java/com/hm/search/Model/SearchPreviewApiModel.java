/*
 * Holds one parsed search-preview response for SearchPreviewParser: the matching-products title
 * and products, four suggestion lists, and the searched, corrected and blocked terms from the
 * search-info block. The constructor gives the four suggestion lists empty ArrayLists, so their
 * getters return an empty list rather than null until a setter replaces them. The title, the
 * products and the three term strings start null.
 */
package com.hm.search.Model;

import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SearchPreviewApiModel {

    /**
     * The parser tags these entries SUGGESTION. suggestionCategories holds DEPARTMENT entries,
     * didYouMeanSuggestions holds DID_YOU_MEAN and noHitsSuggestions holds NO_HITS.
     */
    private List<SuggestionTermElement> suggestionTerms;

    private List<SuggestionTermElement> suggestionCategories;

    private List<SuggestionTermElement> didYouMeanSuggestions;

    private String title;

    private List<Product> displayArticles;

    /**
     * The three term strings come from the term, correctedTerm and blockedTerm keys of searchInfo,
     * and they stay null when that block is absent.
     */
    private String searchInfoTerm;

    private String correctedTerm;

    private String blockedTerm;

    private List<SuggestionTermElement> noHitsSuggestions;

    /**
     * Only the suggestion lists are pre-created; displayArticles is left null until the parser
     * sets it.
     */
    public SearchPreviewApiModel() {
        suggestionTerms = new ArrayList<SuggestionTermElement>();
        suggestionCategories = new ArrayList<SuggestionTermElement>();
        didYouMeanSuggestions = new ArrayList<SuggestionTermElement>();
        noHitsSuggestions = new ArrayList<SuggestionTermElement>();
    }

    public String getSearchInfoTerm() {
        return searchInfoTerm;
    }

    public void setSearchInfoTerm(String searchInfoTerm) {
        this.searchInfoTerm = searchInfoTerm;
    }

    public String getCorrectedTerm() {
        return correctedTerm;
    }

    public void setCorrectedTerm(String correctedTerm) {
        this.correctedTerm = correctedTerm;
    }

    public String getBlockedTerm() {
        return blockedTerm;
    }

    public void setBlockedTerm(String blockedTerm) {
        this.blockedTerm = blockedTerm;
    }

    public List<SuggestionTermElement> getSuggestionTerms() {
        return suggestionTerms;
    }

    /**
     * Replaces the list reference rather than copying entries, so the parser's list and this one
     * become the same object. A null argument makes the getter return null.
     */
    public void setSuggestionTerms(List<SuggestionTermElement> suggestionTerms) {
        this.suggestionTerms = suggestionTerms;
    }

    public void setDidYouMeanSuggestions(List<SuggestionTermElement> didYouMeanSuggestions) {
        this.didYouMeanSuggestions = didYouMeanSuggestions;
    }

    public List<SuggestionTermElement> getDidYouMeanSuggestions() {
        return didYouMeanSuggestions;
    }

    public void setNoHitsSuggestions(List<SuggestionTermElement> noHitsSuggestions) {
        this.noHitsSuggestions = noHitsSuggestions;
    }

    public List<SuggestionTermElement> getNoHitsSuggestions() {
        return noHitsSuggestions;
    }

    public List<SuggestionTermElement> getSuggestionCategories() {
        return suggestionCategories;
    }

    public void setSuggestionCategories(List<SuggestionTermElement> suggestionCategories) {
        this.suggestionCategories = suggestionCategories;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Product> getDisplayArticles() {
        return displayArticles;
    }

    public void setDisplayArticles(List<Product> displayArticles) {
        this.displayArticles = displayArticles;
    }

    /**
     * Builds the text by reflection over all nine fields, including each list's own toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
