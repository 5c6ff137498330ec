/*
 * Base of every adapter row; its view type picks its layout.
 */
package com.hm.features.store.productlisting.filter.categoryfilter.list;

public abstract class ListItem {

    public abstract int getViewType();
}
