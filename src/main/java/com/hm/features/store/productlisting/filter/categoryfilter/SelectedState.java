/*
 * Three selection states for a category filter. The checks in CategoryFilter and
 * CategoryFilterManager compare only against SELECTED, so INDETERMINATE never counts as selected
 * there.
 */
package com.hm.features.store.productlisting.filter.categoryfilter;

public enum SelectedState {
    SELECTED,
    DESELECTED,
    INDETERMINATE;
}
