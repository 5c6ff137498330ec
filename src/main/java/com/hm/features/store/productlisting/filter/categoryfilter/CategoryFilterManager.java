/*
 * Keeps the category filter tree for a listing and maps its selection back to RefinementCategory
 * objects. It is built from the top-level refinement categories and is Serializable so it can pass
 * between screens. getSelectedCategories resolves the selected filter ids against a refinement
 * tree supplied by the caller.
 */
package com.hm.features.store.productlisting.filter.categoryfilter;

import com.hm.features.store.productlisting.refine.RefinementCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryFilterManager implements Serializable {
    private List<CategoryFilter> mCategoryFilters;

    public CategoryFilterManager(List<RefinementCategory> refinementCategories) {
        mCategoryFilters = createCategoryFilters(refinementCategories);
    }

    public List<CategoryFilter> getCategoryFilters() {
        return mCategoryFilters;
    }

    /**
     * A selected top-level filter stands for its whole branch, so only the parent is returned;
     * otherwise its SELECTED children are returned one by one. For example, parent A selected with
     * children A1 and A2 selected gives [A], while parent B deselected with B2 selected gives
     * [B2]. Ids not found in the given tree are dropped.
     */
    public List<RefinementCategory> getSelectedCategories(List<RefinementCategory> refinementCategories) {
        List<CategoryFilter> selectedCategoryFilters = new ArrayList<>();

        for(CategoryFilter categoryFilter : mCategoryFilters) {
            List<CategoryFilter> selectedSubcategories = categoryFilter.getSelectedSubcategories();
            if(categoryFilter.getSelectedState() == SelectedState.SELECTED) {
                selectedCategoryFilters.add(categoryFilter);
            } else if(selectedSubcategories.size() > 0) {
                selectedCategoryFilters.addAll(selectedSubcategories);
            }
        }

        return convertToRefinementCategories(selectedCategoryFilters, refinementCategories);
    }

    /**
     * Clears every top-level filter and, through updateSubCategories, each of its children.
     */
    public void clearSelectedCategories() {
        for (CategoryFilter categoryFilter : mCategoryFilters) {
            categoryFilter.setSelectedState(SelectedState.DESELECTED, true);
        }
    }

    /**
     * Returns true as soon as any top-level filter is SELECTED or has a SELECTED child;
     * INDETERMINATE alone does not count.
     */
    public boolean hasSelectedCategories() {
        for (CategoryFilter categoryFilter : mCategoryFilters) {
            if(categoryFilter.getSelectedState() == SelectedState.SELECTED  ||
                    categoryFilter.getSelectedSubcategories().size() > 0) {
                return true;
            }
        }
        return false;
    }

    private List<CategoryFilter> createCategoryFilters(List<RefinementCategory> refinementCategories) {
        List<CategoryFilter> categoryFilters = new ArrayList<>();
        for (RefinementCategory refinementCategory : refinementCategories) {
            categoryFilters.add(new CategoryFilter(refinementCategory, true));
        }
        return categoryFilters;
    }

    private List<RefinementCategory> convertToRefinementCategories(List<CategoryFilter> categoryFilters,
            List<RefinementCategory> refinementCategories) {
        List<RefinementCategory> selectedRefinementCategories = new ArrayList<>();
        for (CategoryFilter categoryFilter : categoryFilters) {
            RefinementCategory refinementCategory = findRefinementCategoryInList(categoryFilter.getRefinementCategoryId(), refinementCategories);
            if(refinementCategory != null) {
                selectedRefinementCategories.add(refinementCategory);
            }
        }
        return selectedRefinementCategories;
    }

    /**
     * Depth-first search that checks each category's id before searching its children, so the
     * first match in list order wins when ids repeat. Every category's getChildren must return an
     * iterable list, because the recursion loops over it directly. Returns null when nothing
     * matches.
     */
    private RefinementCategory findRefinementCategoryInList(String refinementCategoryId, List<RefinementCategory> refinementCategories) {
        for (RefinementCategory refinementCategory : refinementCategories) {
            if (refinementCategoryId.equals(refinementCategory.getId())) {
                return refinementCategory;
            } else {
                RefinementCategory refinementCategoryChild = findRefinementCategoryInList(refinementCategoryId, refinementCategory.getChildren());
                if(refinementCategoryChild != null) {
                    return refinementCategoryChild;
                }
            }
        }
        return null;
    }
}
