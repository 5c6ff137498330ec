/*
 * Stand-in for the maps SDK's marker image factory (com.google.android.gms.maps.model, shrunk name
 * b_2): a(bitmap) wraps a bitmap as a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b_2 {

    private b_2() {
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap);
    }
}
