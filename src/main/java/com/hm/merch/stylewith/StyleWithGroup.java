/*
 * A simple holder that pairs one media code with a list of related products, kept in the order
 * they are added.
 */
package com.hm.merch.stylewith;

import com.hm.merch.related.RelatedProduct;

import java.util.ArrayList;

public class StyleWithGroup {
    private String mMediaCode;
    private ArrayList<RelatedProduct> mArticles;

    public StyleWithGroup() {
        mArticles = new ArrayList<>();
    }

    public void setMediaCode(String mediaCode) {
        mMediaCode = mediaCode;
    }

    public String getMediaCode() {
        return mMediaCode;
    }

    public void addArticle(RelatedProduct article) {
        mArticles.add(article);
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes show up in this
     * group.
     */
    public ArrayList<RelatedProduct> getArticles() {
        return mArticles;
    }

}
