/*
 * A read-only data holder for one scope bar tab; no code here sets its fields, so the getters
 * return them as they stand, possibly null.
 */
package com.hm.cms.component.scopebar.model;

import com.hm.cms.component.teaser.model.TeaserModel;

import java.util.List;

/**
 * One tab of a scope bar: its name and the teasers shown while it is selected.
 */
public class CategoryModel {
    private String categoryName;
    private List<TeaserModel> teasers;

    public String getCategoryName() {
        return categoryName;
    }

    public List<TeaserModel> getTeasers() {
        return teasers;
    }
}
