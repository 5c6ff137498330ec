/*
 * Runs on the IntentService worker thread, reads the network provider's last fix, and hands it to
 * LocationManger to send.
 */
package com.ralnevan.sdk.alarm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ralnevan.sdk.location.LocationManger;

/** Sends the last known position; started by AlarmScheduler for repeating location updates. */
public class LocationIntentService extends IntentService {
	public LocationIntentService() {
		super("LocationIntentService");
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onHandleIntent(Intent intent) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// sendLocation is still reached with null when this fails, and also when no fix is cached.
		try {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			// no permission or no provider: nothing to send
		}
		new LocationManger(this).sendLocation(this, location);
	}
}
