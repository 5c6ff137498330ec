/*
 * Wraps one Store as a STORE_ITEM row and keeps a mutable expanded flag that StoreListAdapter
 * reads to decide whether binding animates an expand or a collapse.
 */
package com.hm.features.storelocator.list;

import com.hm.features.storelocator.api.model.Store;

public class StoreListItem extends StoreLocatorListItem {

    private Store mStore;

    private boolean mIsExpanded;

    public StoreListItem(Store store) {
        super(ItemType.STORE_ITEM);
        mStore = store;
    }

    public Store getStore() {
        return mStore;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }
}
