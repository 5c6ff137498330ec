/*
 * Stand-in for the maps SDK's marker options (com.google.android.gms.maps.model, shrunk name e):
 * a(position) and a(image) set where a new marker stands and what it shows.
 */
package com.google.android.gms.maps.model;

public final class e {

    LatLng mPosition;
    a_2 mIcon;

    public e a(LatLng position) {
        mPosition = position;
        return this;
    }

    public e a(a_2 icon) {
        mIcon = icon;
        return this;
    }
}
