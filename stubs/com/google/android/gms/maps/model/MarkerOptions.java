/*
 * Stand-in for the maps SDK's marker options (com.google.android.gms.maps.model.MarkerOptions):
 * position(position) sets where a new marker stands; icon(image) draws nothing.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
