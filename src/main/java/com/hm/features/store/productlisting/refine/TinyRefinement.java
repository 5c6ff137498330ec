/*
 * Holds a serializable list of top-level refinement categories and provides lookups over the tree.
 * The id and path searches share one depth-first walk that checks each category before its
 * children and returns the first case-insensitive match; a boolean picks getId or getPath.
 * getChildren collects every descendant, at any depth, whose group key equals the key.
 */
package com.hm.features.store.productlisting.refine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TinyRefinement implements Serializable {

    private static final long serialVersionUID = 2157869870264597094L;
    private List<RefinementCategory> mRefinementCategories = new ArrayList<>();

    public TinyRefinement() {
    }

    public void setRefinementCategories(Collection<RefinementCategory> refinementCategories) {
        // Copies the given collection, so later changes to the caller's collection don't affect
        // this list; passing null throws.
        mRefinementCategories = new ArrayList<>(refinementCategories);
    }

    public List<RefinementCategory> getRefinementCategories() {
        return mRefinementCategories;
    }

    public void clear() {
        mRefinementCategories.clear();
    }

    /**
     * Searches only the top level, matching the name argument against category ids ignoring case;
     * categories with a null name are skipped, and null input returns null.
     */
    public RefinementCategory getInitialTopRefinementFromName(final String name) {
        if(name == null || mRefinementCategories == null) {
            return null;
        }
        for(RefinementCategory topCategory : mRefinementCategories) {
            if(topCategory.getName() != null && topCategory.getId().equalsIgnoreCase(name)) {
                return topCategory;
            }
        }
        return null;
    }


    public static RefinementCategory getRefinementCategoryFromId(final Collection<RefinementCategory> refinementCategories,
                                                                 final String refinementId) {
        return getRefinementCategoryFromId(refinementCategories, refinementId, true);
    }

    /**
     * Depth-first: with tree A(B, C(D)) and the id of D, A, B and C are compared before D is found
     * among C's children. Returns null when nothing matches or when the collection is null; every
     * category needs a non-null children list.
     */
    private static RefinementCategory getRefinementCategoryFromId(final Collection<RefinementCategory> refinementCategories,
                                                                  final String refinementId, boolean transactional) {
        if(refinementCategories == null) {
            return null;
        }
        for(RefinementCategory refinementCategory : refinementCategories) {
            if(equalsIdPath(refinementId, refinementCategory, transactional)) {
                return refinementCategory;
            }
            if (refinementCategory.getChildren().size() > 0) {
                RefinementCategory childrenRefinementCategory = getRefinementCategoryFromId(refinementCategory.getChildren(),
                                                                                            refinementId, transactional);
                if (childrenRefinementCategory != null) {
                    return childrenRefinementCategory;
                }
            }
        }
        return null;
    }

    public static List<RefinementCategory> getChildren(final RefinementCategory refinementCategory, final String key) {
        final ArrayList<RefinementCategory> categoryList = new ArrayList<>();

        findChildByKey(refinementCategory, categoryList, key);

        return categoryList;
    }

    /**
     * Recurses through every level below the given category, leaving out the category itself, and
     * adds matches in depth-first order; a null category gives an empty list.
     */
    private static void findChildByKey(RefinementCategory refinementCategory, ArrayList<RefinementCategory> categoryList, String key) {

        if(refinementCategory == null || refinementCategory.getChildren().isEmpty()) {
            return;
        }

        for (RefinementCategory category : refinementCategory.getChildren()) {
            if(category.getGroupKey() != null && category.getGroupKey().equals(key)) {
                categoryList.add(category);
            }
            findChildByKey(category, categoryList, key);
        }
    }

    public RefinementCategory getRefinementCategoryFromId(final String refinementId) {
        return getRefinementCategoryFromId(mRefinementCategories, refinementId);
    }
    /**
     * Same walk as the id lookup, but compares category paths.
     */
    public RefinementCategory getRefinementCategoryFromPath(final String refinementPath) {
        return getRefinementCategoryFromId(mRefinementCategories, refinementPath, false);
    }

    /**
     * The category's id or path must be non-null; the searched value may be null, which never
     * matches.
     */
    private static boolean equalsIdPath(String refinementId, RefinementCategory refinementCategory, boolean transactional) {
        String categoryId = transactional ? refinementCategory.getId() : refinementCategory.getPath();
        return categoryId.equalsIgnoreCase(refinementId);
    }

}
