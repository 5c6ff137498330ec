/*
 * Keeps the device's Google Play Services geofence triggers in step with a server-supplied list of
 * nearby regions, and reports region entry and exit back to the server. registerNearbyGeofences or
 * restoreGeofences sets an in-progress flag and a fresh GeofenceUpdateStatus under updateLock,
 * then connects the LocationClient. onConnected then runs a background thread that fetches or
 * reloads the region list, diffs it against the regions stored through SdkData, and removes
 * triggers, adds them or does nothing. Removal results lead to onRemovedFeofences, which may add
 * new triggers, and add results save the stored regions. The paths end in disconnectClient or
 * onConnectionFailed, both of which clear the flag and status so the next update can start.
 */
package com.ralnevan.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that is itself the connection and geofence result listener for its LocationClient, so
 * every asynchronous result comes back to the methods below.
 */
public class GeofenceManager implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener, LocationClient.OnRemoveGeofencesResultListener {
	
	private static final String TAG = "Geofence";
	
	/**
	 * Keys shared by the server response and the regions JSON saved through SdkData, so both can
	 * be read with getGeofenceInfoFromResponse.
	 */
	private static final String JSON_ATTR_LOCATIONS = "locations";
	private static final String JSON_ATTR_REGIONID = "regionId";
	private static final String JSON_ATTR_LATITUDE = "latitude";
	private static final String JSON_ATTR_LONGTITUDE = "longitude";
	private static final String JSON_ATTR_RADIUS = "radius";
	
	/**
	 * Created lazily by getInstance, using double-checked locking on LOCK.
	 */
	private static GeofenceManager instance = null;
	private static final Object LOCK = new Object();
	
	/**
	 * Data for one update pass. Example: with current {A,B} and received {B,C},
	 * setCurrentGeofences yields remaining {B}, deprecated {A} and new {C}.
	 */
	private static class GeofenceUpdateStatus {
		private Location location = null;
		private String geofencesJSON = null;
		private List<RalnevanGeofence> receivedGeofences = null;
		private List<RalnevanGeofence> currentGeofences = null;
		private List<RalnevanGeofence> remainingGeofences = null;
		private List<RalnevanGeofence> deprecatedGeofences = null;
		private List<RalnevanGeofence> newGeofences = null;
		
		private GeofenceUpdateStatus (Location location) {
			this.location = location;
			this.remainingGeofences = new LinkedList<RalnevanGeofence>();
			this.deprecatedGeofences = new LinkedList<RalnevanGeofence>();
			this.newGeofences = new LinkedList<RalnevanGeofence>();
		}
		
		/**
		 * Compares by region id. When nothing remains, every received region counts as new. This
		 * must run after remaining is filled, which setCurrentGeofences does.
		 */
		private void detectNewGeofences() {
			if (remainingGeofences.isEmpty()) {
				this.newGeofences.addAll(receivedGeofences);
			} else {
				final List<String> remainingIds = new ArrayList<String>(remainingGeofences.size());
				for (RalnevanGeofence remainingGeofence : remainingGeofences) {
					remainingIds.add(remainingGeofence.getRegionId());
				}
				for (RalnevanGeofence receivedGeofence : receivedGeofences) {
					if(!remainingIds.contains(receivedGeofence.getRegionId())) {
						this.newGeofences.add(receivedGeofence);
					}
				}
			}
		}
		
		public List<RalnevanGeofence> getCurrentGeofences() {
			return currentGeofences;
		}
		public List<RalnevanGeofence> getDeprecatedGeofences() {
			return deprecatedGeofences;
		}
		public String getGeofencesJSON() {
			return geofencesJSON;
		}
		public Location getLocation() {
			return location;
		}
		public List<RalnevanGeofence> getNewGeofences() {
			return newGeofences;
		}
		public List<RalnevanGeofence> getReceivedGeofences() {
			return receivedGeofences;
		}
		public List<RalnevanGeofence> getRemainingGeofences() {
			return remainingGeofences;
		}
		/**
		 * receivedGeofences must already be set, or the size() call throws. Results are appended
		 * to the lists, so a second call on the same status would duplicate entries.
		 */
		public void setCurrentGeofences(List<RalnevanGeofence> currentGeofences) {
			this.currentGeofences = currentGeofences;
			final List<String> receivedRegionIds = new ArrayList<String>(receivedGeofences.size());
			for (RalnevanGeofence receivedGeofence : receivedGeofences) {
				receivedRegionIds.add(receivedGeofence.getRegionId());
			}
			for (RalnevanGeofence currentGeofence : currentGeofences) {
				if (receivedRegionIds.contains(currentGeofence.getRegionId())) {
					this.remainingGeofences.add(currentGeofence);
				} else {
					this.deprecatedGeofences.add(currentGeofence);
				}
			}
			this.detectNewGeofences();
			Logger.d(TAG, "Geofence update status report:\n" +
							"current geofences: " + this.currentGeofences + "\n" +
							"received geofenced: " + receivedRegionIds + "\n" +
							"remaining geofences: " + this.remainingGeofences + "\n" +
							"deprecated geofences: " + this.deprecatedGeofences + "\n" +
							"new geofences: " + this.newGeofences);
		}
		public void setGeofencesJSON(String geofencesJSON) {
			this.geofencesJSON = geofencesJSON;
		}
		/**
		 * Must be called before setCurrentGeofences, which diffs against this list.
		 */
		public void setReceivedGeofences(List<RalnevanGeofence> receivedGeofences) {
			this.receivedGeofences = receivedGeofences;
		}
	}
	
	/**
	 * Kept for SdkData access and for building the transition PendingIntent.
	 */
	private Context context = null;
	/**
	 * Created once and then connected and disconnected again for each update pass.
	 */
	private LocationClient locationClient = null;
	/**
	 * Set when an update starts and cleared when it ends, so overlapping requests are dropped
	 * rather than run together.
	 */
	private boolean updatingGeofencesInProgress = false;
	private final Object updateLock = new Object();
	/**
	 * Non-null only while an update runs. The connection and result callbacks dereference it
	 * without a null check.
	 */
	private GeofenceUpdateStatus currentUpdateStatus = null;
	
	protected GeofenceManager(Context context) {
		this.context = context;
		// This object is passed both as the connection callback and as the failure listener.
		this.locationClient = new LocationClient(context, this, this);
	}
	
	/**
	 * Builds one circular trigger per region and registers them all with a single PendingIntent.
	 * The result arrives in onAddGeofencesResult. If building or registering throws, the update
	 * ends here instead, with no result callback.
	 */
	private void addNewGeofences(List<RalnevanGeofence> geofences) {
		try {
			final List<Geofence> newGeofences = new ArrayList<Geofence>(geofences.size());
			for (RalnevanGeofence geofence : geofences) {
				Geofence.Builder builder = new Geofence.Builder();
				builder.setCircularRegion(geofence.getLat(), geofence.getLng(), geofence.getRadius());
				// Using the region id as the request id is what lets removeCurrentGeofences remove
				// triggers by region id later.
				builder.setRequestId(geofence.getRegionId());
				builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
						Geofence.GEOFENCE_TRANSITION_EXIT);
				// Each trigger stays registered until an update removes it.
				builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
				newGeofences.add(builder.build());
				Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: added geofence trigger for: " + geofence);
			}
			// Registering with this as the listener sends the outcome to onAddGeofencesResult.
			locationClient.addGeofences(newGeofences, getTransitionPendingIntent(), this);
		} catch (Throwable t) {
			Logger.e(TAG, "unexpected error while building geofences triggers", t);
			disconnectClient();
		}
	}
	
	private String createDebugString(Location location) {
		return "lat = " + location.getLatitude() + " lng = " + location.getLongitude() + 
			" provider = " + location.getProvider() + " accuracy = " + location.getAccuracy();
	}
	
	/**
	 * Clears the in-progress flag only after disconnecting, so a later registerNearbyGeofences can
	 * connect the client again.
	 */
	private void disconnectClient() {
		locationClient.disconnect();
		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;
		}
		
	}
	
	/**
	 * Never returns null. Null input, malformed JSON or a missing "locations" key all give an
	 * empty list, and objects lacking any of the four keys are skipped. A JSONException partway
	 * through the array stops the loop but keeps the entries already parsed. Example:
	 * {"locations":[{"regionId":"a","latitude":1,"longitude":2,"radius":50}]} gives one geofence
	 * with radius 50f.
	 */
	public static List<RalnevanGeofence> getGeofenceInfoFromResponse(String geofenceJSONString) {
		List<RalnevanGeofence> retValList = new LinkedList<RalnevanGeofence>();
		if (geofenceJSONString != null) {
			try {
				// getJSONFromResponse returns null instead of throwing on malformed text; the else
				// branch below handles that.
				final JSONObject geofenceJSON = getJSONFromResponse(geofenceJSONString);
				if (geofenceJSON != null) {
					if (geofenceJSON.has(JSON_ATTR_LOCATIONS)) {
						final JSONArray jsonArray = geofenceJSON.getJSONArray(JSON_ATTR_LOCATIONS);
						for (int i = 0 ; i < jsonArray.length() ; i++) {
							final JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject.has(JSON_ATTR_REGIONID) &&
									jsonObject.has(JSON_ATTR_LATITUDE) &&
									jsonObject.has(JSON_ATTR_LONGTITUDE) &&
									jsonObject.has(JSON_ATTR_RADIUS)) {
								retValList.add(new RalnevanGeofence(jsonObject.getString(JSON_ATTR_REGIONID),
									 jsonObject.getDouble(JSON_ATTR_LATITUDE),
									 jsonObject.getDouble(JSON_ATTR_LONGTITUDE),
									 (float)jsonObject.getDouble(JSON_ATTR_RADIUS)));
							} else {
								Logger.e(TAG, "Missing attribute(s) in a geofence object: " + jsonObject);
							}
						}
					} else {
						Logger.e(TAG, "Missing locations attribute in geofences response object: " + geofenceJSON);
					}
				} else {
					Logger.e(TAG, "Missing JSON object in geofences response");
				}
			} catch (JSONException je) {
				Logger.e(TAG, "Error requesting location", je);
			}
		}
		return retValList;
	}
	
	/**
	 * POSTs the location to <twoPlusURL>/locations/<appKey>/local and parses only a 200 response.
	 * Any other status or an I/O error returns an empty list, which onConnected treats as no
	 * nearby regions. Needs currentUpdateStatus to be non-null, so it may only run during an
	 * update.
	 */
	private List<RalnevanGeofence> getGeofenceInfoFromRalnevanCloud(Location location) {
		final String appKey = RalnevanSDK.getAppKey(context);
		final String TWO_PLUS_URL = Endpoint.getInstance().getTwoPlusURL();
		Uri.Builder builder = Uri.parse(TWO_PLUS_URL).buildUpon();
		builder.appendPath("locations")
			.appendPath(appKey)
			.appendPath("local");
		String uri = builder.build().toString();
		StringBuilder paramBuilder = new StringBuilder();
		// Example body: {"latitude": 52.1, "longitude": 4.3, "maxLocations": 15}. The coordinates
		// are doubles, so they are appended as bare JSON numbers.
		paramBuilder.append("{").append("\"latitude\"").append(": ")
							.append(location.getLatitude()).append(", ")
							.append("\"longitude\"").append(": ")
							.append(location.getLongitude()).append(", ")
							.append("\"maxLocations\"").append(": ").append(15)
							.append("}");
		List<RalnevanGeofence> geofences = new LinkedList<RalnevanGeofence>();
		try {
			// Send a POST request.
			final HttpHelper.Response response = HttpHelper.post(uri, paramBuilder.toString(),"json");
	        if(response.getHttpResponseCode() == 200) {
	        	// Parse the result into a list of geofences.
	        	geofences = getGeofenceInfoFromResponse(response.getResponseMessage());
	        	// Store the result for later use.
	        	currentUpdateStatus.setGeofencesJSON(response.getResponseMessage());
	        }
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error requesting location", e);
		} catch (IOException e) {
			Logger.e(TAG, "Error requesting location", e);
		}
		
		return geofences;
	}
	
	
	/**
	 * Only the context from the first call is kept. Later calls return the same instance and
	 * ignore their argument.
	 */
	public static GeofenceManager getInstance(Context context) {
		if (GeofenceManager.instance() == null) {
			synchronized (LOCK) {
				if (GeofenceManager.instance() == null) {
					instance = new GeofenceManager(context);
				}
			}
		}
		return GeofenceManager.instance();
	}
	
	/**
	 * Despite the throws clause, a parse error is logged and null is returned, so callers must
	 * check for null.
	 */
	private static JSONObject getJSONFromResponse(String responseMsgString)
			throws JSONException {
		JSONObject result = null;
		try {
			result = new JSONObject(responseMsgString);
		} catch (JSONException e) {
			Logger.e("GeofenceJSON Exception in reg response: HttpCode:"
					+ responseMsgString + " ,HttpResponseMsg: "
					+ responseMsgString, e.getMessage());
		}
		return result;
	}
	
	/**
	 * A fixed request code of 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on each
	 * call. That lets removeGeofences(pi) in onConnected drop every trigger that addNewGeofences
	 * registered.
	 */
	private PendingIntent getTransitionPendingIntent() {
		// Create an explicit Intent
	    Intent intentService = new Intent(context, GeofenceIntentService.class);
	    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentService,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    return pendingIntent;
	}
	
	private static GeofenceManager instance() {
		return instance;
	}
	
	/**
	 * Reports whether Play Services is available, not whether locationClient is connected.
	 */
	private boolean isServicesConnected() {
		int resultCode = GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isUpdatingGeofencesInProgress() {
		return updatingGeofencesInProgress;
	}
	
	/**
	 * Runs after a successful removal, either of all triggers or of some by id. If new regions
	 * exist they are added, and the stored list is saved later in onAddGeofencesResult. Otherwise
	 * the server response becomes the stored list and the update ends.
	 */
	private void onRemovedFeofences() {
		if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
			Logger.d(TAG, "onRemovedFeofences: found new geofences - adding them");
			try {
				addNewGeofences(currentUpdateStatus.getNewGeofences());
			} catch (Throwable t) {
				Logger.e(TAG, "unexpected error while building geofences triggers", t);
				// If adding fails after deprecated triggers were already removed, those regions
				// are dropped from the stored JSON so storage still matches the device triggers.
				if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
					Logger.d(TAG, "onRemovedFeofences: deprecated geofences were removed - updating current geofences state");
					try {
						JSONObject currentGeofencesJSON =
								getJSONFromResponse(SdkData.getCurrentRegions(context));
						removeDeprecatedGeofences(currentGeofencesJSON, currentUpdateStatus.getDeprecatedGeofences());
						SdkData.setCurrentRegions(context, currentGeofencesJSON.toString());
						Logger.d(TAG, "onRemovedFeofences: new geofences status: " +
							SdkData.getCurrentRegions(context));
					} catch (JSONException je) {
						Logger.e(TAG, "JSON Exception while parsing geofences JSON: " +
								je.getMessage() + ". Current geofences state is invalid!!!");
					}
				}
				disconnectClient();
			}
		} else {
			Logger.d(TAG, "onRemovedFeofences: no new geofences - disconnecting");
			SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());
			Logger.d(TAG, "onRemovedFeofences: new geofences status: " +
				SdkData.getCurrentRegions(context));
			disconnectClient();
		}
	}
	
	/**
	 * Removes only the listed triggers by region id. The outcome arrives in
	 * onRemoveGeofencesByRequestIdsResult.
	 */
	private void removeCurrentGeofences(List<RalnevanGeofence> deprecatedGeofences) {
		final List<String> deprecatedIds = new ArrayList<String>(deprecatedGeofences.size());
		for (RalnevanGeofence deprecatedGeofence : deprecatedGeofences) {
			deprecatedIds.add(deprecatedGeofence.getRegionId());
		}
		locationClient.removeGeofences(deprecatedIds, this);
	}
	
	/**
	 * Rewrites "locations" in place and keeps the surviving entries in order. Example: [A,B,C]
	 * with B deprecated becomes [A,C]. It throws JSONException if "locations" is missing or an
	 * entry lacks regionId.
	 */
	private void removeDeprecatedGeofences(JSONObject currentGeofencesJSON, List<RalnevanGeofence> deprecatedGeofences) throws JSONException {
		final List<String> deprecatedIds = new ArrayList<String>(deprecatedGeofences.size());
		for (RalnevanGeofence deprecatedGeofence : deprecatedGeofences) {
			deprecatedIds.add(deprecatedGeofence.getRegionId());
		}
		final JSONArray jsonArray = currentGeofencesJSON.getJSONArray(JSON_ATTR_LOCATIONS);
		final JSONArray jsonValidGeofencesArray = new JSONArray();
		// j counts the kept entries, so the new array's indices stay contiguous.
		for (int i = 0, j = 0; i < jsonArray.length(); ++i) {
			final JSONObject jsonObject = jsonArray.getJSONObject(i);
			if (!deprecatedIds.contains(jsonObject.getString(JSON_ATTR_REGIONID))) {
				jsonValidGeofencesArray.put(j++, jsonObject);
			}
		}
		currentGeofencesJSON.put(JSON_ATTR_LOCATIONS, jsonValidGeofencesArray);
	}
	
	/**
	 * Broadcasts the event locally first, whatever the network result, then POSTs xid and regionId
	 * to .../locations/<appKey>/enter or /exit. It returns true only on HTTP 204. Any exception is
	 * logged and gives false.
	 */
	private boolean sendGeofenceReportUpdateToRalnevanCloud(String regionId, boolean enter, Location location) {
		broadcastGeoEvent(context, regionId, location, enter);
		final String appKey = RalnevanSDK.getAppKey(context);
		final String TWO_PLUS_URL = Endpoint.getInstance().getTwoPlusURL();
		Uri.Builder builder = Uri.parse(TWO_PLUS_URL).buildUpon();
		builder.appendPath("locations")
			.appendPath(appKey)
			.appendPath(enter ? "enter" : "exit");
		String uri = builder.build().toString();
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"xid\": \"").append(RalnevanSDK.getXidKey(context)).append("\", ")
			.append("\"regionId\": \"").append(regionId).append("\"}");
		boolean success = false;
		try {
			Logger.d(TAG, "sendGeofenceReportUpdateToRalnevanCloud: sending " + (enter ? "entering" : "exiting") +
				" event for geofence: " + regionId);
			
			final HttpHelper.Response response = HttpHelper.post(uri, paramBuilder.toString(),"json");
			success = (response.getHttpResponseCode() == 204);
		} catch (Exception mue) {
			Logger.e(TAG, "Failed to send " + (enter ? "entering" : "exiting") + " event for region: " + regionId, mue);
		}
		return success;
	}
	
	/**
	 * Sends one app-local broadcast for each stored region whose id matches. The center Location
	 * carries only latitude and longitude. If the region is not in the stored list, nothing is
	 * sent.
	 */
	public void broadcastGeoEvent(Context context, String regionId, Location trigger, boolean enter) {
		
		List<RalnevanGeofence> currentGeofences = getGeofenceInfoFromResponse(SdkData.getCurrentRegions(context));			
		if (currentGeofences == null) {
			Logger.e(TAG, "currentGeofences is null!");
		} else if (currentGeofences.size() > 0) {
			for (RalnevanGeofence geo : currentGeofences) {
				if (geo == null || geo.getRegionId() == null) {
					continue;
				}
				
				if (geo.getRegionId().equals(regionId)) {
					Location center = new Location("RalnevanGeofence");
					center.setLatitude(geo.getLat());
					center.setLongitude(geo.getLng());
					Intent intent = new Intent(); 
					// setPackage limits delivery to receivers in this app's own package.
					intent.setPackage(context.getPackageName());
					intent.setAction("com.ralnevan.sdk.GEO_EVENT_INTENT");
					intent.putExtra("com.ralnevan.sdk.SDK_GEO_ENTER", enter);
					intent.putExtra("com.ralnevan.sdk.SDK_GEO_CENTER", center);
					intent.putExtra("com.ralnevan.sdk.SDK_GEO_TRIGGER", trigger);
					context.sendBroadcast(intent);	
				}
			}
		}		
	}
	
	/**
	 * Runs in the add step of an update. On failure, any deprecated regions were already removed
	 * from the device, so they are also dropped from the stored JSON. On success, the server
	 * response is saved as the new stored list. Either way the update ends.
	 */
	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		if (statusCode != LocationStatusCodes.SUCCESS) {
			Logger.e(TAG, "Adding geofences failed");
			if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
				Logger.d(TAG, "onAddGeofencesResult: deprecated geofences were removed - updating current geofences state");
				try {
					JSONObject currentGeofencesJSON =
							getJSONFromResponse(SdkData.getCurrentRegions(context));
					removeDeprecatedGeofences(currentGeofencesJSON, currentUpdateStatus.getDeprecatedGeofences());
					SdkData.setCurrentRegions(context, currentGeofencesJSON.toString());
					Logger.d(TAG, "onAddGeofencesResult - thread: new geofences status: " +
						SdkData.getCurrentRegions(context));
				} catch (JSONException je) {
					Logger.e(TAG, "JSON Exception while parsing geofences JSON: " +
							je.getMessage() + ". Current geofences state is invalid!!!");
				}
			}
		} else {
			Logger.d(TAG, "onAddGeofencesResult: event received. adding geofences succeeded");
			// In a restore pass, geofencesJSON is never set, so the stored list, which was the
			// source of the triggers, stays as it is.
			if (currentUpdateStatus.getGeofencesJSON() != null) {
				SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());
				Logger.d(TAG, "onAddGeofencesResult - thread: new geofences status: " +
					SdkData.getCurrentRegions(context));
			}
		}
		disconnectClient();
	}
	
	/**
	 * The decision logic runs on a new thread because getGeofenceInfoFromRalnevanCloud makes a
	 * network request. A status with no location selects restore mode.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.d(TAG, "onConnected: event received");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (currentUpdateStatus.getLocation() != null) {
					Logger.d(TAG, "onConnected - thread: retrieving geofences for: " +
						createDebugString(currentUpdateStatus.getLocation()));
					currentUpdateStatus.setReceivedGeofences(getGeofenceInfoFromRalnevanCloud(currentUpdateStatus.getLocation()));
					currentUpdateStatus.setCurrentGeofences(getGeofenceInfoFromResponse(SdkData.getCurrentRegions(context)));
					Logger.d(TAG, "onConnected - thread: received geofences for: " +
						createDebugString(currentUpdateStatus.getLocation()) + " - " +
						currentUpdateStatus.getReceivedGeofences());
					// With no regions received, every current region is deprecated. If there were
					// none to begin with, there is nothing to remove.
					if (currentUpdateStatus.getReceivedGeofences().isEmpty()) {
						Logger.d(TAG, "onConnected - thread: no geofences found for: " +
							createDebugString(currentUpdateStatus.getLocation()));
						if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
							Logger.d(TAG, "onConnected - thread: found deprecated geofences - removing all geofences");
							final PendingIntent pi = getTransitionPendingIntent();
							// Removes every trigger at once. onRemovedFeofences then finds no new
							// regions and saves the response.
							locationClient.removeGeofences(pi, GeofenceManager.this);
						} else {
							Logger.d(TAG, "onConnected - thread: no deprecated geofences found - disconnecting");
							disconnectClient();
						}
					} else {
						// No current id survives, so removing all triggers is the same as removing
						// the deprecated ones, and newGeofences holds every received region to add
						// afterwards.
						if (currentUpdateStatus.getRemainingGeofences().isEmpty()) {
							Logger.d(TAG, "onConnected - thread: no remaining geofences found - " +
								"removing all of the current geofences: " +
								createDebugString(currentUpdateStatus.getLocation()));
							final PendingIntent pi = getTransitionPendingIntent();
							locationClient.removeGeofences(pi, GeofenceManager.this);
						} else {
							// Some regions survive. With nothing deprecated, only additions are
							// needed. Otherwise the partial removal runs first, and
							// onRemovedFeofences adds the new regions.
							if (currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
								Logger.d(TAG, "onConnected - thread: no deprecated geofences found - no geofence triggers removal");
								if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
									Logger.d(TAG, "onConnected - thread: found new geofences - adding triggers");
									addNewGeofences(currentUpdateStatus.getNewGeofences());
								} else {
									Logger.d(TAG, "onConnected - thread: no new geofences - no geofence triggers addition");
									disconnectClient();
								}
							} else {
								Logger.d(TAG, "onConnected - thread: some current geofences are deprecated - partial geofence triggers removal");
								removeCurrentGeofences(currentUpdateStatus.getDeprecatedGeofences());
							} 
						}
					}
				} else {
					Logger.d(TAG, "onConnected - thread: restoring geofences");
					// Restore mode: with the stored regions as received and an empty current list,
					// every stored region counts as new and is registered again.
					currentUpdateStatus.setReceivedGeofences(getGeofenceInfoFromResponse(SdkData.getCurrentRegions(context)));
					currentUpdateStatus.setCurrentGeofences(new ArrayList<RalnevanGeofence>());
					if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
						Logger.d(TAG, "onConnected - thread: found geofences to restore");
						addNewGeofences(currentUpdateStatus.getNewGeofences());
					} else {
						Logger.d(TAG, "onConnected - thread: no geofences to restore");
						disconnectClient();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Clears the update state so a later request can retry. No disconnect call is made here.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;
			Logger.d(TAG, "onConnectionFailed: " +
					"Location client connection failed: " +
					result.getErrorCode());
		}
	}
	
	@Override
	public void onDisconnected() {
		Logger.d(TAG, "onDisconnected: event received.");
	}
	
	/**
	 * Success continues the update in onRemovedFeofences. Failure ends it without touching the
	 * stored regions.
	 */
	@Override
	public void onRemoveGeofencesByPendingIntentResult(int statusCode,
			PendingIntent pendingIntent) {
		if (statusCode != LocationStatusCodes.SUCCESS) {
			Logger.e(TAG, "Removing all geofences failed");
			disconnectClient();
		} else {
			Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing all geofences succeeded");
			onRemovedFeofences();
		}
	}

	/**
	 * Same flow as removal by PendingIntent, but reached from the partial removal in
	 * removeCurrentGeofences.
	 */
	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
		if (statusCode != LocationStatusCodes.SUCCESS) {
			Logger.e(TAG, "Removing deprecated geofences failed");
			disconnectClient();
		} else {
			Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: event received. removing deprecated geofences succeeded");
			onRemovedFeofences();
		}
	}

	/**
	 * Drops the request, rather than queuing it, while an update runs or when Play Services is
	 * unavailable. The flag is checked again inside the lock, so if two threads pass the outer
	 * check, only one connects.
	 */
	public void registerNearbyGeofences(final Location location) {
		if (location == null) {
			Logger.e(TAG, "registerNearbyGeofences received a null location");
			return;
		}
		Logger.d(TAG, "registerNearbyGeofences: was called with location: " +
			createDebugString(location));
		if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
			Logger.d(TAG, "registerNearbyGeofences: calling connect");
			synchronized (updateLock) {
				if (!isUpdatingGeofencesInProgress()) {
					updatingGeofencesInProgress = true;
					currentUpdateStatus = new GeofenceUpdateStatus(location);
					locationClient.connect();
				}
			}
		} else {
			if (updatingGeofencesInProgress) {
				Logger.d(TAG, "registerNearbyGeofences: not connecting - update in progress");
			} else {
				Logger.d(TAG, "registerNearbyGeofences: not connecting - service is not connected");
			}
		}
	}
	
	/**
	 * Works like registerNearbyGeofences, but the whole check is under the lock. A status with a
	 * null location makes onConnected re-register the stored regions instead of querying the
	 * server.
	 */
	public void restoreGeofences() {
		Logger.d(TAG, "restoreGeofences - restore request");
		synchronized (updateLock) {
			if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
				updatingGeofencesInProgress = true;
				currentUpdateStatus = new GeofenceUpdateStatus(null);
				locationClient.connect();
			}
		}
	}
	
	/**
	 * Package-level entry points for enter and exit events; both go to the shared report method.
	 */
	boolean sendGeofenceEnteringReportUpdateToRalnevanCloud(String regionId, Location location) {
		return sendGeofenceReportUpdateToRalnevanCloud(regionId, true, location);
	}
	
	boolean sendGeofenceExitingReportUpdateToRalnevanCloud(String regionId, Location location) {
		return sendGeofenceReportUpdateToRalnevanCloud(regionId, false, location);
	}
}
