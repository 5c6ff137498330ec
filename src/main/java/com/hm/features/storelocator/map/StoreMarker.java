/*
 * Pairs a parsed Store with its map marker; the marker stays null for stores without coordinates
 * and until it has been created on the UI thread.
 */
package com.hm.features.storelocator.map;

import com.google.android.gms.maps.model.Marker;
import com.hm.features.storelocator.Store;

public class StoreMarker {

    private Store mStore;

    private Marker mMarker;

    protected Store getStore() {
        return mStore;
    }

    protected void setStore(Store store) {
        mStore = store;
    }

    protected Marker getMarker() {
        return mMarker;
    }

    protected void setMarker(Marker marker) {
        mMarker = marker;
    }
}
