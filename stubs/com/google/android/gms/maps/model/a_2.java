/*
 * Stand-in for the maps SDK's marker image (com.google.android.gms.maps.model, shrunk name a_2,
 * a bitmap descriptor): the bitmap a marker shows.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class a_2 {

    private final Bitmap mBitmap;

    a_2(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
