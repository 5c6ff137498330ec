/*
 * Stand-in for the maps SDK's marker options (com.google.android.gms.maps.model.MarkerOptions):
 * position(position) and icon(image) set where a new marker stands and what it shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
