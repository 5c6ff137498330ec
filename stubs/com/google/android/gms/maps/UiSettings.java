/*
 * Stand-in for the maps SDK's map controls settings: which of the map's own buttons show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Ignored here; the maps SDK shows or hides its compass.
     */
    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setMapToolbarEnabled(boolean mapToolbarEnabled) {
    }
}
