/*
 * Stand-in for the maps SDK's camera position (com.google.android.gms.maps.model.CameraPosition):
 * target is the point the camera looks at, zoom its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
