/*
 * Row for a category with no children, shown at top level or under an expanded group depending on
 * the flag given at creation; its state is read from and written to its CategoryFilter.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilter;
import com.hm.features.store.productlisting.filter.categoryfilter.SelectedState;

public class SingleCategoryItem extends CategoryListItem implements Selectable {

    SingleCategoryItem(CategoryFilter category, boolean isSubcategoryItem) {
        super(category, isSubcategoryItem);
    }

    @Override
    public int getViewType() {
        return isSubcategoryItem() ? CategoryFilterListAdapter.VIEW_TYPE_SELECTABLE_SUB_CATEGORY : CategoryFilterListAdapter.VIEW_TYPE_SELECTABLE_CATEGORY;
    }

    @Override
    public SelectedState getSelectedState() {
        return mCategory.getSelectedState();
    }

    @Override
    public void setSelectedState(SelectedState selectedState) {
        mCategory.setSelectedState(selectedState);
    }

    @Override
    public void setSelectedState(SelectedState selectedState, boolean processChildren) {
        // The row has no children, so the processing flag is ignored.
        setSelectedState(selectedState);
    }

    @Override
    public boolean isSubSelectionItem() {
        return isSubcategoryItem();
    }

    @Override
    public boolean onSubItemSelectionChanged() {
        // There are no subcategories to recount, so this never reports a change.
        return false;
    }

}
