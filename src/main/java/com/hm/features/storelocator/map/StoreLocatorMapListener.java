/*
 * Callbacks the map fragment sends to its host: store pin taps, area searches, expand-button
 * clicks and user pans.
 */
package com.hm.features.storelocator.map;

import com.google.android.gms.maps.model.LatLng;
import com.hm.features.storelocator.api.model.Store;

public interface StoreLocatorMapListener {

    void onStoreSelectedOnMap(final Store selectedStore, final boolean isMapExpanded);

    void onAreaSearchTriggered(final LatLng cameraPosition);

    void onExpandButtonClicked(final boolean currentlyExpanded);

    void onMapPanned();

}
