/*
 * Stand-in for the maps SDK's camera move factory (com.google.android.gms.maps.CameraUpdateFactory):
 * newLatLng(point), newLatLngZoom(point, zoom) and newLatLngBounds(bounds, padding).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, -1f);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Centers only, keeping the zoom and ignoring padding; the maps SDK zooms so the bounds
        // fit.
        return new CameraUpdate(bounds.getCenter(), -1f);
    }
}
