/*
 * A plain mutable holder of three independent strings, all null until set. Nothing here checks
 * that the key, the name and the id belong together.
 */
package com.hm.features.hmgallery.data;

/**
 * One gallery tab: the category's key in the properties, its display name and the gallery's unique
 * id for it.
 */
public class CategoryModel {

    private String mCategoryID;
    private String mCategoryKey;
    private String mCategoryName;

    public String getCategoryID() {
        return mCategoryID;
    }

    public void setCategoryID(String categoryID) {
        mCategoryID = categoryID;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        mCategoryKey = categoryKey;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }
}
