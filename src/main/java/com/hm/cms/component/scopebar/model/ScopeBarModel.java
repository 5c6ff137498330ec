/*
 * A mutable data holder for a scope bar. The component type comes from the fixed constant in
 * getType, not from the type string that setType stores, and the categories list is kept as given.
 */
package com.hm.cms.component.scopebar.model;

import com.hm.cms.component.CmsApiComponent;

import java.util.List;

/**
 * Scope bar component of a CMS page ("scopeBar"): an optional headline and the categories shown as
 * tabs, each with its own teasers.
 */
public class ScopeBarModel implements CmsApiComponent {
    private String headline;
    private String type;
    private List<CategoryModel> categories;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
    }

    /**
     * This is a fixed answer, so every instance reports itself as a scope bar container whatever
     * its fields hold.
     */
    @Override
    public ApiComponentType getType() {
        return ApiComponentType.ScopeBarContainer;
    }
}
