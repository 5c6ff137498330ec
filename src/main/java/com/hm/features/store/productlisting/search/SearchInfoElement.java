package com.hm.features.store.productlisting.search;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for the search phrase, its correction, a blocked phrase and the suggestion
 * labels of one search.
 */
public class SearchInfoElement implements Serializable {

    private List<String> mSuggestions;
    private String mSearchPhrase;
    private String mBlockedPhrase;
    private String mCorrectedPhrase;

    public String getCorrectedPhrase() {
        return mCorrectedPhrase;
    }

    public void setCorrectedPhrase(String mCorrectedPhrase) {
        this.mCorrectedPhrase = mCorrectedPhrase;
    }

    public List<String> getSuggestions() {
        return mSuggestions;
    }

    public void setSuggestions(List<String> mSuggestions) {
        this.mSuggestions = mSuggestions;
    }

    public String getSearchPhrase() {
        return mSearchPhrase;
    }

    public void setSearchPhrase(String mSearchPhrase) {
        this.mSearchPhrase = mSearchPhrase;
    }

    public void setBlockedPhrase(String mBlockedPhrase) {
        this.mBlockedPhrase = mBlockedPhrase;
    }

    public String getBlockedPhrase() {
        return mBlockedPhrase;
    }

    /**
     * Returns the phrase that was actually used for the search, which is either the corrected
     * phrase or the original search phrase
     * 
     * @return the phrase used for the search
     */
    public String getActualSearchPhrase() {
        // An empty corrected phrase counts as no correction, so the original phrase is used.
        if (!TextUtils.isEmpty(mCorrectedPhrase)) {
            return mCorrectedPhrase;
        }

        return mSearchPhrase;
    }
}
