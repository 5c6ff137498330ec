/*
 * Serializable node of a category tree. Id, title and URL are fixed at construction, while the
 * subcategory list can be attached later.
 */
package com.hm.features.inspiration.life;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the life magazine: its id, title, the URL of its page, and its subcategories, null
 * when it has none.
 */
public class LifeCategory implements Serializable {

    /**
     * A fixed version id, so a serialized instance still reads back after changes to the class
     * that keep the fields compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String mId;
    private final String mTitle;
    private final String mUrl;
    /**
     * Null until setSubCategories is called. The list is stored as given, and its implementation
     * must be serializable for the whole tree to serialize.
     */
    private List<LifeCategory> mSubCategories;

    public LifeCategory(String id, String title, String url) {
        mId = id;
        mTitle = title;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<LifeCategory> getSubCategories() {
        return mSubCategories;
    }

    public void setSubCategories(List<LifeCategory> subCategories) {
        mSubCategories = subCategories;
    }
}
