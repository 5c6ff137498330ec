/*
 * Orders filters by delegating to StoreLocatorFilter's own compareTo, so sorting follows the
 * filters' natural order.
 */
package com.hm.features.storelocator.api.model;

import java.util.Comparator;

public class StoreLocatorFilterComparator implements Comparator<StoreLocatorFilter> {
    @Override
    public int compare(StoreLocatorFilter filter1, StoreLocatorFilter filter2) {
        return filter1.compareTo(filter2);
    }
}
