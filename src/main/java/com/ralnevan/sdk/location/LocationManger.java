/*
 * Sends the device position along two paths. setupLocationListener waits for one network fix and
 * posts it, while startRepeatingUpdate and stopRepetitiveUpdate hand LocationIntentService to
 * AlarmScheduler for periodic runs. sendLocation is the shared step that builds the JSON body and
 * posts it; it does network I/O, so it must run off the main thread.
 */
package com.ralnevan.sdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;

/**
 * Gets the device position from the platform's LocationManager and sends it to the SDK's server
 * (location URL + xid); repeating updates run through LocationIntentService on an alarm.
 */
public class LocationManger {
	private static final String TAG = "LocationManger";
	private final Context context;

	public LocationManger(Context context) {
		this.context = context;
	}

	public static void startRepeatingUpdate(Context context) {
		new AlarmScheduler(context).schedule(new LocationIntentService(), true, true);
	}

	public static void stopRepetitiveUpdate(Context context) {
		new AlarmScheduler(context).cancel(context, new LocationIntentService());
	}

	/** One position within timeToWait ms, sent to the server and handed to the listener. */
	@SuppressLint("MissingPermission")
	public void setupLocationListener(int timeToWait, final RalnevanLocation.LocationUpdateListener listener) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Timeout and location callbacks both run on the main looper, so they never overlap and
		// whichever comes first cancels the other.
		final Handler handler = new Handler(Looper.getMainLooper());
		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// The first fix wins: updates stop, and removeCallbacksAndMessages(null) clears
				// the pending timeout from this private handler.
				manager.removeUpdates(this);
				handler.removeCallbacksAndMessages(null);
				// Sending is network I/O, so it runs on a new thread, and the listener is then
				// called on that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean result = sendLocation(context, location);
						if (listener != null) listener.onUpdateComplete(result, location);
					}
				}).start();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// Zero minimum time and distance ask for a fix as soon as possible. A missing provider
			// or permission throws, and the listener hears (false, null) at once.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Logger.e(TAG, "No location provider", e);
			if (listener != null) listener.onUpdateComplete(false, null);
			return;
		}
		// If no fix arrives within timeToWait ms, updates stop and the listener gets (false,
		// null).
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.removeUpdates(locationListener);
				if (listener != null) listener.onUpdateComplete(false, null);
			}
		}, timeToWait);
	}

	public boolean sendLocation(Context context, Location location) {
		String xid = SdkData.getXid(context);
		// Without a fix or an xid there is nothing to send, so false is returned without a
		// request.
		if (location == null || xid == null || xid.length() == 0) {
			return false;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("lat", location.getLatitude());
			body.put("lng", location.getLongitude());
			body.put("accuracy", location.getAccuracy());
			body.put("date", ISO8601.toString(new Date(location.getTime())));
			// The URL is the location base + xid + "/update?appKey=...". The date is the fix time,
			// not the send time, formatted by ISO8601 in the device zone.
			HttpHelper.Response response = HttpHelper.postJson(Endpoint.getInstance().getLocationURL() + xid
					+ "/update?appKey=" + SdkData.getAppKey(context), body.toString());
			// Any 2xx counts: 201/100 is 2, while 302/100 is 3.
			return response.getHttpResponseCode() / 100 == 2;
		} catch (JSONException e) {
			return false;
		} catch (IOException e) {
			Logger.e(TAG, "Location not sent", e);
			return false;
		}
	}
}
