/*
 * A bean of three nullable strings, each with a plain getter and setter, all null until set.
 * Nothing here checks them or relates them to one another.
 */
package com.hm.search.Model;

/**
 * One customer service link of the search guide (icon text, label and router link), filled by
 * SearchGuideParser.
 */
public class HelpIconElement {

    /**
     * The link target as a string, passed on unchanged.
     */
    private String link;

    private String icon;

    private String text;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
