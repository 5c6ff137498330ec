/*
 * Base for rows backed by a CategoryFilter, taking the id and name from it and recording whether
 * the row sits under a group.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilter;

public abstract class CategoryListItem extends ListItem {

    /**
     * Package-visible so subclasses read and write selection on the filter directly.
     */
    CategoryFilter mCategory;
    private boolean mIsSubcategoryItem;

    CategoryListItem(CategoryFilter category, boolean isSubcategoryItem) {
        mCategory = category;
        mIsSubcategoryItem = isSubcategoryItem;
    }

    public String getId() {
        return mCategory.getRefinementCategoryId();
    }

    public String getText() {
        return mCategory.getName();
    }

    public boolean isSubcategoryItem() {
        return mIsSubcategoryItem;
    }
}
