/*
 * Compares two snapshots of ListItem rows for DiffUtil. Items match by view type, and category
 * items also by id. Category items' contents match when their texts are equal.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import java.util.List;

/**
 * Tells DiffUtil how the category filter list changed when a group is expanded or collapsed:
 * category rows are the same row when they show the same category at the same level; divider
 * rows are interchangeable.
 */
public class CategoryFilterListDiffUtilCallback extends DiffUtil.Callback {

    /**
     * Both lists are held as given, not copied, and must not change while DiffUtil runs.
     */
    private final List<ListItem> mOldList;
    private final List<ListItem> mNewList;

    public CategoryFilterListDiffUtilCallback(List<ListItem> oldList, List<ListItem> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = mOldList.get(oldItemPosition);
        ListItem newItem = mNewList.get(newItemPosition);
        if (oldItem.getViewType() != newItem.getViewType()) {
            return false;
        }
        if (oldItem instanceof CategoryListItem && newItem instanceof CategoryListItem) {
            // TextUtils.equals treats two null ids as equal, so such category rows count as the
            // same row.
            return TextUtils.equals(((CategoryListItem) oldItem).getId(), ((CategoryListItem) newItem).getId());
        }
        // Non-category items of one view type, such as dividers, always match each other, so
        // DiffUtil may pair any of them.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = mOldList.get(oldItemPosition);
        ListItem newItem = mNewList.get(newItemPosition);
        if (oldItem instanceof CategoryListItem && newItem instanceof CategoryListItem) {
            // The same instance skips the text check. A row whose id stays but whose text changes
            // is the same item with changed contents, so DiffUtil rebinds it instead of removing
            // and inserting it.
            return oldItem == newItem
                    || TextUtils.equals(((CategoryListItem) oldItem).getText(), ((CategoryListItem) newItem).getText());
        }
        // Non-category rows never need rebinding.
        return true;
    }
}
