package com.hm.features.store.view.stylewith;

import java.util.ArrayList;

/**
 * The StyleWith group that holds the articles belonging to one media code.
 */
public class StyleWithGroup {
    private String mMediaCode;
    /**
     * The list is returned directly by getArticles, so callers share it and can change it.
     */
    private ArrayList<StyleWithArticle> mArticles = new ArrayList<StyleWithArticle>();

    public void setMediaCode(final String mediaCode) {
        mMediaCode = mediaCode;
    }

    public String getMediaCode() {
        return mMediaCode;
    }

    public void addArticle(final StyleWithArticle article) {
        mArticles.add(article);
    }

    public ArrayList<StyleWithArticle> getArticles() {
        return mArticles;
    }
}
