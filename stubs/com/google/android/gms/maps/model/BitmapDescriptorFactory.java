/*
 * Stand-in for the maps SDK's marker image factory
 * (com.google.android.gms.maps.model.BitmapDescriptorFactory): fromBitmap(bitmap) wraps a bitmap as
 * a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The bitmap is not kept; the maps SDK builds the marker image from it.
        return new BitmapDescriptor();
    }
}
