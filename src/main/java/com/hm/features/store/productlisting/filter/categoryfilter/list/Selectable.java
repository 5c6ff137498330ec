/*
 * Contract for rows with a three-way selection; groups also work out their state again when a
 * subcategory changes and report whether it changed.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import com.hm.features.store.productlisting.filter.categoryfilter.SelectedState;

public interface Selectable {
    SelectedState getSelectedState();

    void setSelectedState(SelectedState selectedState);

    void setSelectedState(SelectedState selectedState, boolean processChildren);

    boolean isSubSelectionItem();

    boolean onSubItemSelectionChanged();
}
