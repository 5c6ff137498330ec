package com.ralnevan.sdk.api;

import android.content.Context;
import android.location.Location;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkManifestVerifier;
import com.ralnevan.sdk.location.LocationManger;
import com.ralnevan.sdk.util.Logger;

/**
 * Responsible for managing/ updating device location.
 */
public class RalnevanLocation {

    /**
     * Each instance wraps one LocationManger bound to the context given at construction. The
     * static methods act only on stored SDK settings.
     */
    private static final String TAG = "RalnevanLocation";

    Context context;
    LocationManger locationManager;

    /**
     * Creates RalnevanLocation object.
     *
     * @param context
     */
    public RalnevanLocation(Context context) {
        this.context = context;
        this.locationManager = new LocationManger(context);
    }

    /**
     * Ralnevan Sdk stops receiving location and notification based on location.
     *
     * @param context
     */
    public static void disableGeofencing(Context context) {
        SdkData.setGeofencingEnabled(context, false);
    }

    /**
     * Ralnevan SDK stops fetching geo-location information at regular intervals.
     *
     * @param context
     */
    public static void disableRepetitiveLocUpdate(Context context) {
        // The stop call is made only when the stored flag says repeating updates are on. The flag
        // is then cleared either way.
        if (SdkData.isRepetitiveLocUpdateEnabled(context)) {
            LocationManger.stopRepetitiveUpdate(context);
        }
        SdkData.enableLocRepetitiveUpdate(false, context);
    }

    /**
     * Ralnevan SDK starts receiving location and notification based on location.
     * Logs a warning if the manifest does not declare the geofence service.
     *
     * @param context
     */
    public static void enableGeofencing(Context context) {
        // A missing manifest declaration only produces a warning. Geofencing is still switched on.
        String locationServiceWarning = SdkManifestVerifier.getGeofenceServiceWarning(context);
        if (locationServiceWarning != null) {
            Logger.w(TAG, locationServiceWarning);
        }
        SdkData.setGeofencingEnabled(context, true);
    }

    /**
     * Ralnevan SDK starts fetching geo-location information at regular intervals.
     *
     * @param context
     */
    public static void enableRepetitiveLocUpdate(Context context) {
        // Updates start only for a registered device (non-null XID) that is not already running
        // them. The flag is stored as true even without an XID, in which case nothing starts now.
        if (SdkData.getXid(context) != null) { // device is registered
            if (!SdkData.isRepetitiveLocUpdateEnabled(context)) {
                String locationServiceWarning = SdkManifestVerifier.getLocationServiceWarning(context);
                if (locationServiceWarning != null) {
                    Logger.w(TAG, locationServiceWarning);
                }
                LocationManger.startRepeatingUpdate(context);
            }
        }
        SdkData.enableLocRepetitiveUpdate(true, context);
    }

    /**
     * Checks if Ralnevan SDK is fetching geo-location information at regular interval.
     *
     * @param context
     * @return TRUE if SDK is configured to fetch geo-location information at regular interval.
     *         Or else returns FALSE.
     */
    public static boolean isRepetitiveLocUpdateEnabled(Context context) {
        return SdkData.isRepetitiveLocUpdateEnabled(context);
    }

    /**
     * Requests Ralnevan SDK to fetch the location update.
     *
     * @param timeToWait Timeout to wait until unsuccessful location update.
     * @param listener   Location update listener.
     */
    public void updateLocation(int timeToWait, LocationUpdateListener listener) {
        // timeToWait is passed unchanged to the listener setup, so its unit is whatever
        // setupLocationListener expects.
        this.locationManager.setupLocationListener(timeToWait, listener);
    }

    /**
     * Updates Ralnevan SDK with the device location on a background thread.
     *
     * @param location Object of {@code Location}
     */
    public void updateLocation(final Location location, final LocationUpdateListener locationUpdateListener) {

        // sendLocation runs off the caller's thread and this method returns at once. The listener,
        // if given, is called on the new thread, not the caller's.
        Thread locationUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = locationManager.sendLocation(context, location);
                if (locationUpdateListener != null)
                    locationUpdateListener.onUpdateComplete(result, location);
            }
        });
        locationUpdateThread.start();
    }

    /**
     * The {@code Interface} for callbacks to be invoked for Location update.
     */
    public interface LocationUpdateListener {
        /**
         * Callback which inform user about result of location update call.
         *
         * @param success Flag to indicate whether location updated successfully
         * @param loc     Returns the object of @{@code Location}
         */
        void onUpdateComplete(boolean success, Location loc);
    }
}
