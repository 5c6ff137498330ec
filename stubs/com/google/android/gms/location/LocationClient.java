// Stand-in for Google Play services' LocationClient (geofencing), not rebuilt: it connects at once,
// keeps the geofences it is given (GEOFENCES, with the PendingIntent that a transition starts) and
// answers success. A geofence stops triggering once its expiration duration has passed since it was added. A transition is delivered by sending that PendingIntent's intent with the
// extras that getGeofenceTransition / getTriggeringGeofences read.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    public static final Map<String, Geofence> GEOFENCES = new LinkedHashMap<>();
    public static PendingIntent transitionIntent;
    private static final Map<String, Long> ADDED_AT = new HashMap<>();

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    public void connect() {
        // This stub calls onConnected at once on the calling thread and never uses the failure
        // listener, whereas the real client connects asynchronously and may report a failure
        // instead.
        callbacks.onConnected(null);
    }

    /**
     * This stub has an empty body and accepts geofence calls before connect and after disconnect,
     * whereas the real client throws IllegalStateException for calls made while not connected.
     */
    public void disconnect() {
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        synchronized (GEOFENCES) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = geofences.get(i).getRequestId();
                GEOFENCES.put(ids[i], geofences.get(i));
                ADDED_AT.put(ids[i], SystemClock.elapsedRealtime());
            }
            transitionIntent = pendingIntent;
        }
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(List<String> requestIds, OnRemoveGeofencesResultListener listener) {
        synchronized (GEOFENCES) {
            GEOFENCES.keySet().removeAll(requestIds);
        }
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, requestIds.toArray(new String[0]));
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        synchronized (GEOFENCES) {
            // This stub removes every geofence whatever the intent, whereas the real client
            // removes only those that were added with this PendingIntent.
            GEOFENCES.clear();
        }
        listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
    }

    public static boolean hasError(Intent intent) {
        return !intent.hasExtra(EXTRA_TRANSITION);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> result = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            synchronized (GEOFENCES) {
                for (String id : ids) {
                    Geofence geofence = GEOFENCES.get(id);
                    if (geofence != null && (geofence.expirationDuration == Geofence.NEVER_EXPIRE
                            || SystemClock.elapsedRealtime() - ADDED_AT.get(id) < geofence.expirationDuration)) {
                        result.add(geofence);
                    }
                }
            }
        }
        return result;
    }
}
