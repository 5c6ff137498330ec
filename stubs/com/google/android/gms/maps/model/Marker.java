/*
 * Stand-in for the maps SDK's marker (com.google.android.gms.maps.model.Marker): its position, and
 * remove() to take it off the map; its image and stacking draw nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final List<Marker> mMarkersOnMap;

    public Marker(MarkerOptions options, List<Marker> markersOnMap) {
        mPosition = options.mPosition;
        mMarkersOnMap = markersOnMap;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        mMarkersOnMap.remove(this);
    }
}
