/*
 * Stand-in for the maps SDK's map view (com.google.android.gms.maps.MapView), a renderer that is
 * not rebuilt: an empty view holding one stand-in map, handed to a(callback) once the view is
 * created; the lifecycle calls (a(bundle) create, c() start, a() resume, b() pause, d() stop,
 * e() destroy, f() low memory, b(bundle) save) are recorded.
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

    public void a(Bundle savedInstanceState) {
        mState = "created";
    }

    /** getMapAsync: the map is handed over on the main thread, after the current work. */
    public void a(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void c() {
        mState = "started";
    }

    public void a() {
        mState = "resumed";
    }

    public void b() {
        mState = "paused";
    }

    public void d() {
        mState = "stopped";
    }

    public void e() {
        mState = "destroyed";
    }

    public void f() {
    }

    public void b(Bundle outState) {
    }

    public String getLifecycleState() {
        return mState;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
