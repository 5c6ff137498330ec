/*
 * A bean of a link and a display text: two nullable strings with plain getters and setters, null
 * until set.
 */
package com.hm.search.Model;

/**
 * One trending search of the search guide, filled by SearchGuideParser.
 */
public class TrendingSearchElement {

    private String link;

    private String text;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
