/*
 * Stand-in for the maps SDK's camera position (com.google.android.gms.maps.model.CameraPosition):
 * a is the point the camera looks at, zoom its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng a;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        a = target;
        this.zoom = zoom;
    }
}
