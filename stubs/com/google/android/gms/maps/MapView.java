/*
 * Stand-in for the maps SDK's map view (com.google.android.gms.maps.MapView), a renderer that is
 * not rebuilt: an empty view holding one stand-in map, handed to getMapAsync(callback) once the
 * view is created; the lifecycle calls do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lifecycle calls do nothing here; the maps SDK needs them forwarded from the host to show and
     * run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map is handed over on the main thread, after the current work. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
