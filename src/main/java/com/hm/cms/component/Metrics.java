package com.hm.cms.component;

/**
 * Page and category ids Gson reads from the page's metrics object.
 */
public class Metrics {
    private String pageId;
    private String categoryId;

    public String getPageId() {
        return pageId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
