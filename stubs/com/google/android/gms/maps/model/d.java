/*
 * Stand-in for the maps SDK's marker (com.google.android.gms.maps.model, shrunk name d): its
 * position b(), image a(image), stacking a(zIndex), and a() to take it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class d {

    private final LatLng mPosition;
    private final List<d> mMarkersOnMap;
    private a_2 mIcon;
    private float mZIndex;

    public d(e options, List<d> markersOnMap) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mMarkersOnMap = markersOnMap;
    }

    public LatLng b() {
        return mPosition;
    }

    public void a(a_2 icon) {
        mIcon = icon;
    }

    public a_2 getIcon() {
        return mIcon;
    }

    public void a(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void a() {
        mMarkersOnMap.remove(this);
    }
}
