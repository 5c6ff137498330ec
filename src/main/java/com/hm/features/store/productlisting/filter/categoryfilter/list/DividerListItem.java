/*
 * Row with no data that separates an expanded group's block from its neighbouring rows.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

public class DividerListItem extends ListItem {

    @Override
    public int getViewType() {
        return CategoryFilterListAdapter.VIEW_TYPE_DIVIDER;
    }

}
