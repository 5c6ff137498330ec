/*
 * Row for a category with subcategories that can expand and also carries a selection state kept on
 * its CategoryFilter. Expanding yields fresh subcategory rows. Selecting with child processing
 * copies the state down to the subcategories, and onSubItemSelectionChanged works the group state
 * back out from how many subcategories are selected.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilter;
import com.hm.features.store.productlisting.filter.categoryfilter.SelectedState;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroupItem extends CategoryListItem implements Expandable, Selectable {
    /**
     * Starts collapsed; only toggleExpanded changes it.
     */
    private boolean mIsExpanded;

    CategoryGroupItem(CategoryFilter category, boolean isSubcategoryItem) {
        super(category, isSubcategoryItem);
    }

    @Override
    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public boolean toggleExpanded() {
        mIsExpanded = !mIsExpanded;
        return mIsExpanded;
    }

    @Override
    public List<ListItem> getExpandedItems() {
        // New row objects are made on each call; they share the subcategory filters, so selections
        // survive collapsing.
        List<ListItem> subItemList = new ArrayList<>();
        for (CategoryFilter subCategory : mCategory.getSubCategories()) {
            subItemList.add(new SingleCategoryItem(subCategory, true));
        }

        return subItemList;
    }

    @Override
    public int getSubItemCount() {
        return mCategory.getSubCategories().size();
    }

    @Override
    public int getViewType() {
        return CategoryFilterListAdapter.VIEW_TYPE_EXPANDABLE_CATEGORY;
    }

    @Override
    public SelectedState getSelectedState() {
        return mCategory.getSelectedState();
    }

    @Override
    public void setSelectedState(SelectedState selectedState) {
        setSelectedState(selectedState, false);
    }

    @Override
    public void setSelectedState(SelectedState selectedState, boolean processChildren) {
        mCategory.setSelectedState(selectedState);
        if (processChildren) {
            // Copies the state the filter ended up with, rather than the argument, onto every
            // subcategory filter.
            toggleSubCategories(mCategory.getSelectedState());
        }
    }

    @Override
    public boolean isSubSelectionItem() {
        return false;
    }

    @Override
    public boolean onSubItemSelectionChanged() {
        // All selected gives SELECTED, none gives DESELECTED, and anything between gives
        // INDETERMINATE; for example, 2 of 5 selected gives INDETERMINATE. The return value tells
        // whether the stored state changed, so the adapter redraws the row only then.
        SelectedState newState = SelectedState.INDETERMINATE;

        int itemSelectedCount = mCategory.getSelectedSubcategories().size();
        if (itemSelectedCount == getSubItemCount()) {
            newState = SelectedState.SELECTED;
        } else if (itemSelectedCount == 0) {
            newState = SelectedState.DESELECTED;
        }

        boolean isChanged = (getSelectedState() != newState);
        mCategory.setSelectedState(newState);

        return isChanged;
    }

    private void toggleSubCategories(SelectedState selectedState) {
        for (CategoryFilter subCategory : mCategory.getSubCategories()) {
            subCategory.setSelectedState(selectedState);
        }
    }
}
