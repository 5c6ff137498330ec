/*
 * Stand-in for the maps SDK's marker (com.google.android.gms.maps.model.Marker): its position,
 * image and stacking, and remove() to take it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final List<Marker> mMarkersOnMap;
    private BitmapDescriptor mIcon;
    private float mZIndex;

    public Marker(MarkerOptions options, List<Marker> markersOnMap) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mMarkersOnMap = markersOnMap;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void remove() {
        mMarkersOnMap.remove(this);
    }
}
