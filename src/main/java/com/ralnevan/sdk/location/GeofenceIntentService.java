/*
 * Handles each intent from Play services on a background worker, one at a time. It drops errored
 * intents, keeps only enter and exit transitions, takes the last network position as the trigger,
 * and passes each triggering geofence's request id to GeofenceManager for the matching report.
 */
package com.ralnevan.sdk.location;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.ralnevan.sdk.util.Logger;

/**
 * Started by Play services when the device enters or leaves one of the geofences that
 * GeofenceManager added: each triggering region's event is broadcast and reported to the server.
 */
public class GeofenceIntentService extends IntentService {
	private static final String TAG = "GeofenceIntentService";

	public GeofenceIntentService() {
		super("GeofenceIntentService");
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onHandleIntent(Intent intent) {
		// An errored intent carries no usable transition, so it is logged and dropped.
		if (LocationClient.hasError(intent)) {
			Logger.e(TAG, "Geofence transition with an error");
			return;
		}
		int transition = LocationClient.getGeofenceTransition(intent);
		// Other transition kinds, such as dwell, are ignored.
		if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
			return;
		}
		Location trigger = null;
		try {
			// This is the last known network position, not a fresh fix. It can be null, and null
			// is passed on as it is.
			trigger = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			// no permission: the event goes without its triggering position
		}
		GeofenceManager manager = GeofenceManager.getInstance(this);
		// One intent may name several geofences, all with the same transition, so several regions
		// can be reported.
		for (Geofence geofence : LocationClient.getTriggeringGeofences(intent)) {
			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				manager.sendGeofenceEnteringReportUpdateToRalnevanCloud(geofence.getRequestId(), trigger);
			} else {
				manager.sendGeofenceExitingReportUpdateToRalnevanCloud(geofence.getRequestId(), trigger);
			}
		}
	}
}
