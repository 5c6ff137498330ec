/*
 * Stand-in for the maps SDK's camera move factory (com.google.android.gms.maps, shrunk name b_2):
 * a(point), a(point, zoom) and a(bounds, padding).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {

    private b_2() {
    }

    public static CameraUpdate a(LatLng target) {
        return new CameraUpdate(target, null, -1f, 0);
    }

    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, null, zoom, 0);
    }

    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), bounds, -1f, padding);
    }
}
