/*
 * Checks location providers and map services, and reads the device's position without requesting
 * updates. getDeviceLocation compares the last known fixes of the enabled providers and answers
 * through a posted callback, never before it returns.
 */
package com.hm.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

/**
 * Whether the device's location services are on, and where the device is.
 */
public class LocationUtil {

    private LocationUtil() {
    }

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Exactly one method is called per getDeviceLocation request, on the main thread.
     */
    public interface GetCurrentLocationListener {
        void onCurrentLocationLoaded(LatLng latLng);

        void onGetLocationFailed();
    }

    /** Whether the map services that the store locator shows are there. */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        // Any result but ConnectionResult.SUCCESS, such as services missing or outdated, counts as
        // unavailable.
        return com.google.android.gms.maps.MapsInitializer.initialize(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * The device's last known position, the most recent of the enabled providers'; fails when
     * location is off, not permitted or not known yet. Like the platform's location services, it
     * answers later, on the main thread: once the screen has been laid out.
     */
    public static void getDeviceLocation(Activity activity, GetCurrentLocationListener listener) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // getProviders(true) lists only enabled providers, so with location off nothing is
            // found and the listener gets onGetLocationFailed.
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    // The newest fix wins by time alone: a GPS fix an hour old loses to a network
                    // fix a minute old.
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    DebugUtils.warn("No permission for location provider " + provider, e);
                }
            }
        }
        final Location found = best;
        activity.getWindow().getDecorView().post(() -> {
            if (found != null) {
                listener.onCurrentLocationLoaded(new LatLng(found.getLatitude(), found.getLongitude()));
            } else {
                listener.onGetLocationFailed();
            }
        });
    }
}
