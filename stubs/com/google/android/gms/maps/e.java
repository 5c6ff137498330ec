/*
 * Stand-in for the maps SDK's map-ready callback (com.google.android.gms.maps, shrunk name e).
 */
package com.google.android.gms.maps;

public interface e {
    void onMapReady(c map);
}
