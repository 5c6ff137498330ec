/*
 * Stand-in for the maps SDK's map (com.google.android.gms.maps.GoogleMap), a renderer that is not
 * rebuilt: it draws nothing and keeps its markers and camera so that the app's code runs and tests
 * can read them. Marker taps are delivered
 * by calling clickMarker, as a user's tap would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    /** The stand-in has nothing to load: the callback runs at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, whatever the style; the maps SDK answers false when the style cannot be
        // parsed.
        return true;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored here; the maps SDK shifts its controls and camera center inward by the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * Ignored here; the maps SDK shows the my-location layer and throws SecurityException without
     * location permission.
     */
    public void setMyLocationEnabled(boolean myLocationEnabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = update.mZoom >= 0 ? update.mZoom : mCameraPosition.zoom;
        mCameraPosition = new CameraPosition(update.mTarget, zoom);
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** A user's tap on a marker. */
    public boolean clickMarker(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }
}
