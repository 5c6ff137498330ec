/*
 * Stand-in for the maps SDK's map controls settings: which of the map's own buttons show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mMapToolbarEnabled = true;

    public void setCompassEnabled(boolean compassEnabled) {
        mCompassEnabled = compassEnabled;
    }

    public void setMapToolbarEnabled(boolean mapToolbarEnabled) {
        mMapToolbarEnabled = mapToolbarEnabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }
}
