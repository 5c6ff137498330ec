/*
 * Stand-in for the maps SDK's initializer (com.google.android.gms.maps.MapsInitializer):
 * initialize(context) answers ConnectionResult.SUCCESS, since the stand-in map needs no play
 * services.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
