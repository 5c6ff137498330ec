/*
 * Stand-in for the maps SDK's initializer (com.google.android.gms.maps, shrunk name d): a(context)
 * answers 0, success, since the stand-in map needs no play services.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class d {

    private d() {
    }

    public static int a(Context context) {
        return 0;
    }
}
