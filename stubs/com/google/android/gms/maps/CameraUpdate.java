/*
 * Stand-in for the maps SDK's camera move: where the camera is to look, and at which zoom (or how
 * much padding a fitted area keeps).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng mTarget;
    final LatLngBounds mBounds;
    final float mZoom;
    final int mPadding;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom, int padding) {
        mTarget = target;
        mBounds = bounds;
        mZoom = zoom;
        mPadding = padding;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }
}
