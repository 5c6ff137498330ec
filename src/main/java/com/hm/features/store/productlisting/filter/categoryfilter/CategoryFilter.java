/*
 * Holds the selection state of one refinement category for the category filter screen, plus at
 * most one level of child filters. Top-level filters are built with showSubCategories true and
 * create their children with false, so the tree never goes deeper than two levels.
 */
package com.hm.features.store.productlisting.filter.categoryfilter;

import com.hm.features.store.productlisting.refine.RefinementCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryFilter implements Serializable {
    private String mName;
    private String mRefinementCategoryId;
    /**
     * Every filter starts deselected; nothing here derives the state from the refinement data.
     */
    private SelectedState mSelectedState = SelectedState.DESELECTED;
    private List<CategoryFilter> mSubCategories;

    CategoryFilter(RefinementCategory refinementCategory, boolean showSubCategories) {
        mSubCategories = new ArrayList<>();
        mRefinementCategoryId = refinementCategory.getId();
        mName = refinementCategory.getName();

        // Children are copied only when hasMultipleChildren is true. Otherwise the list stays
        // empty and hasSubCategories reports false.
        if (showSubCategories && refinementCategory.hasMultipleChildren()) {
            for (RefinementCategory refinementCategoryChild : refinementCategory.getChildren()) {
                mSubCategories.add(new CategoryFilter(refinementCategoryChild, false));
            }
        }
    }

    public String getRefinementCategoryId() {
        return mRefinementCategoryId;
    }

    public String getName() {
        return mName;
    }

    public SelectedState getSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(SelectedState state) {
        mSelectedState = state;
    }

    /**
     * With updateSubCategories true, the same state is pushed to each direct child, so clearing a
     * parent also clears all its subcategories. With false, only this filter changes.
     */
    public void setSelectedState(SelectedState state, boolean updateSubCategories) {
        setSelectedState(state);
        if(updateSubCategories) {
            for (CategoryFilter subCategoryFilter : mSubCategories) {
                subCategoryFilter.setSelectedState(state);
            }
        }
    }

    public boolean hasSubCategories() {
        return !mSubCategories.isEmpty();
    }

    public List<CategoryFilter> getSubCategories() {
        return mSubCategories;
    }

    /**
     * Returns only direct children in the SELECTED state; INDETERMINATE children are not counted,
     * and a leaf returns an empty list.
     */
    public List<CategoryFilter> getSelectedSubcategories() {
        List<CategoryFilter> selectedSubCategories = new ArrayList<>();
        for (CategoryFilter subCategoryFilter : mSubCategories) {
            if (subCategoryFilter.getSelectedState() == SelectedState.SELECTED) {
                selectedSubCategories.add(subCategoryFilter);
            }
        }
        return selectedSubCategories;
    }
}
