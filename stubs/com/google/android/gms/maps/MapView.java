/*
 * Stand-in for the maps SDK's map view (com.google.android.gms.maps.MapView), a renderer that is
 * not rebuilt: an empty view holding one stand-in map, handed to getMapAsync(callback) once the
 * view is created; the lifecycle calls onCreate, onStart, onResume, onPause, onStop and onDestroy
 * are recorded, onLowMemory and onSaveInstanceState do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();
    private String mState = "new";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mState = "created";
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
        mState = "started";
    }

    public void onResume() {
        mState = "resumed";
    }

    public void onPause() {
        mState = "paused";
    }

    public void onStop() {
        mState = "stopped";
    }

    public void onDestroy() {
        mState = "destroyed";
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public String getLifecycleState() {
        return mState;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
