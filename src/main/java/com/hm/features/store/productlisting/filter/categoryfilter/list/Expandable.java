/*
 * Contract for rows that reveal generated child rows; toggleExpanded returns the new state.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

import java.util.List;

public interface Expandable {
    boolean isExpanded();

    boolean toggleExpanded();

    List<ListItem> getExpandedItems();

    int getSubItemCount();
}
