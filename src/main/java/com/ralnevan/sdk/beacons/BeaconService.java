/*
 * Runs as a sticky Android service that watches iBeacons in two stages and reports each step
 * through local broadcasts. Once the beacon manager connects, it monitors one catch-all region for
 * the app's UUID. Ranging that region starts a GetRulesTask for each beacon major that
 * beaconRules.hasMajor accepts; the task fetches rules for that major and monitors one region per
 * rule. Entering a rule region starts ranging, and each ranging pass is checked against the rule's
 * radius and dwell time to raise enter, dwell and exit events through BeaconClient and broadcasts.
 * Per-major state in beaconRules and localRegions is shared between the notifier callbacks and the
 * background task under the service's lock.
 */
package com.ralnevan.sdk.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconConsumer;
import com.ralnevan.sdk.ibeacon.IBeaconManager;
import com.ralnevan.sdk.ibeacon.MonitorNotifier;
import com.ralnevan.sdk.ibeacon.RangeNotifier;
import com.ralnevan.sdk.ibeacon.Region;
import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

public class BeaconService extends Service implements IBeaconConsumer, RangeNotifier, MonitorNotifier {
	protected static final String TAG = BeaconService.class.getName();
	private BeaconClient beaconClient;
	/**
	 * Per major, minor and rule region id, holds the entered and dwelled flags, dwell start and
	 * last distance that the ranging callback reads and updates.
	 */
	private LocalRegions localRegions;
	private IBeaconManager iBeaconManager;
	private BeaconRules beaconRules;
	/**
	 * Set in onStartCommand and used for both the catch-all region and every rule region built in
	 * GetRulesTask.
	 */
	private String uuid;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		Logger.d(TAG, "Created");

		iBeaconManager = IBeaconManager.getInstanceForApplication(this);
		// Binding leads to onIBeaconServiceConnect, where the notifiers are set and monitoring
		// begins.
		iBeaconManager.bind(this);
		localRegions = new LocalRegions();
		beaconClient = new BeaconClient(this, this);
		beaconRules = new BeaconRules();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "onStartCommand");
		uuid = SdkData.getIBeaconUUID(this);
		// When SdkData yields the literal "UUID" there is no usable beacon UUID, so the service
		// asks to stop itself instead of monitoring.
		if (uuid.equals("UUID")) {
			Logger.e(TAG, "No UUID Found");
			stopService(new Intent(this, BeaconService.class));
		}
		// START_STICKY lets the system recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "Destroy");

		// Each monitored region is stopped for both ranging and monitoring before unbinding; a
		// RemoteException on one call is logged and the loop goes on to the next step.
		for (Region monitoredRegion : iBeaconManager.getMonitoredRegions()) {
			try {
				iBeaconManager.stopRangingBeaconsInRegion(monitoredRegion);
			} catch (RemoteException e) {
				Logger.e(TAG, "Could not stop ranging for beacons in region", e);
			}

			try {
				iBeaconManager.stopMonitoringBeaconsInRegion(monitoredRegion);
			} catch (RemoteException e) {
				Logger.e(TAG, "Could not stop monitoring for beacons in region", e);
			}
		}

		iBeaconManager.unBind(this);

		super.onDestroy();
	}

	@Override
	public void didEnterRegion(Region region) {
		// Nothing todo here
	}

	@Override
	public void didExitRegion(Region region) {
		// Nothing todo here
	}

	@Override
	public synchronized void didDetermineStateForRegion(int state, Region region) {
		// 1 = inside, 0 = outside
		if (state == 1) {
			didEnterBeaconRegion(region);
		} else if (state == 0) {
			didExitBeaconRegion(region);
		}
	}

	@Override
	public synchronized void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
		Logger.d(TAG, "Range");

		// A null result is treated as empty so the loops and the fallback below still run.
		if (iBeacons == null) iBeacons = new ArrayList<IBeacon>();
		// The catch-all region only discovers majors; any other region is a rule region whose
		// distance is tested below.
		if (region.getUniqueId().equals("GlobalUUID")) {
			// Got some iBeacons, see if we have any rules with the matching major
			for (IBeacon iBeacon : iBeacons) {
				Integer major = iBeacon.getMajor();
				if (beaconRules.hasMajor(major)) {
					// A new task is needed for each run because an AsyncTask instance can execute
					// only once; one is started for every matching beacon on every ranging pass.
					GetRulesTask grt = new GetRulesTask();
					grt.setContext(this);
					grt.setMajor(major);
					grt.execute();
				}
			}
		} else {
			// We are inside a region, get the exact distance to the iBeacon
			// If nothing was ranged, fall back to the region's own major / minor
			if (iBeacons.size() == 0) iBeacons.add(new IBeacon(region.getProximityUuid(), region.getMajor(),
					region.getMinor()));
			// Rules and local state are keyed by the region's major and minor, not by the ranged
			// beacon's own values.
			Integer major = region.getMajor();
			Integer minor = region.getMinor();
			// Null when beaconRules holds no rules for this major and minor, in which case nothing
			// is done.
			ArrayList<BeaconRule> rules = beaconRules.findMinor(major, minor);

			if (rules != null) {
				for (BeaconRule rule : rules) {
					IBeacon didEnterIBeacon = null;
					// It's possible that we are inside more than one iBeacon with the same major / minor
					// Grab the one with the smallest distance
					for (IBeacon iBeacon : iBeacons) {
						// Keeps the beacon with the lowest accuracy value; with accuracies 2.4,
						// 0.9 and 1.7 the one at 0.9 is used.
						if (didEnterIBeacon == null) {
							didEnterIBeacon = iBeacon;
						} else {
							if (iBeacon.getAccuracy() < didEnterIBeacon.getAccuracy()) {
								didEnterIBeacon = iBeacon;
							}
						}
					}

					String id = rule.getBeaconRegionId();
					// Creates the LocalRegion for this rule id on first use, but returns null when
					// no minor map exists for this major and minor, which makes the whole callback
					// return and skips any remaining rules.
					LocalRegion localRegion = localRegions.findLocalRegion(major, minor, id);

					// If our service has a major/minor for which we aren't monitoring this will be null
					if (localRegion == null) return;

					// Chosen in order: the measured accuracy if positive, else the last stored
					// distance, else 100000. For example accuracy -1 with a stored 4.2 gives 4.2,
					// and with nothing stored it gives 100000, so any radius up to 100000 counts
					// as outside.
					double distance;

					// Non-positive accuracy means the distance is unknown
					if (didEnterIBeacon.getAccuracy() > 0.0) {
						distance = didEnterIBeacon.getAccuracy();
					} else if (localRegion.getDistance() != null) {
						Logger.d(TAG, "Distance unknown, using last distance");
						distance = localRegion.getDistance();
					} else {
						Logger.d(TAG, "Distance never known, using 100,000m");
						distance = 100000;
					}

					//Broadcast current distance or beacon
					localRegion.setDistance(distance);
					// Sent on every ranging pass for each rule, whether or not the radius state
					// changes.
					Intent rangeBeaconBroadcastIntent = new Intent("xRangeBeaconRegion");
					rangeBeaconBroadcastIntent.putExtra("beacon", didEnterIBeacon);
					rangeBeaconBroadcastIntent.putExtra("region", region);
					LocalBroadcastManager.getInstance(this).sendBroadcast(rangeBeaconBroadcastIntent);

					// Determine the distance between the iBeacon and the device
					double radius = rule.getRadius();
					// Strictly inside only: with radius 5.0, a distance of 3.2 is inside, while a
					// distance of exactly 5.0 takes the exit branch.
					if (radius > distance) {
						// The entered flag makes the enter event fire once per stay inside the
						// radius.
						if (!localRegion.isEntered()) {
							Logger.d(TAG, "Entered region radius, current distance is " + distance + " radius is " +
									radius);
							localRegion.setEntered(true);
							didEnterBeaconRegionRadius(rule, region);
						}

						if (!localRegion.isDwelled()) {
							// The dwell clock starts on the first pass inside the radius and keeps
							// its value until an exit resets it.
							if (localRegion.getDwellStart() == null) localRegion.setDwellStart();
							Long dwellStart = localRegion.getDwellStart();
							// Current UTC time in whole seconds since the epoch.
							Long dwellNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
							Long dwellDuration = dwellNow - dwellStart;

							Long dwell = rule.getDwell();
							// With a dwell start of 1000, a current time of 1031 and a rule dwell
							// of 30, the duration 31 exceeds 30 and the dwell event fires; the
							// dwelled flag keeps it from firing again.
							if (dwellDuration > dwell) {
								Logger.d(TAG, "Dwelled in region radius, current distance is " + distance +
										" radius is " + radius);
								localRegion.setDwelled(true);
								didDwellBeaconRegionRadius(rule, region);
							}
						}
					} else {
						// An exit is reported only after an enter; didExitBeaconRegionRadius reads
						// the dwelled flag, so it must run before the flags are reset here.
						if (localRegion.isEntered()) {
							didExitBeaconRegionRadius(rule, region);
							localRegion.setDwellStart(null);
							localRegion.setDwelled(false);
							localRegion.setEntered(false);
						}
					}
				}
			}
		}
	}

	@Override
	public void onIBeaconServiceConnect() {
		// Both notifiers are registered before any monitoring starts, so no callback is missed.
		iBeaconManager.setRangeNotifier(this);
		iBeaconManager.setMonitorNotifier(this);

		try {
			// Stop any previously monitored regions
			for (Region region : iBeaconManager.getMonitoredRegions()) {
				// Clears regions left from earlier runs so monitoring restarts from the catch-all
				// region alone.
				iBeaconManager.stopMonitoringBeaconsInRegion(region);
			}

			// Start monitoring for all iBeacons
			Region region = new Region("GlobalUUID", uuid, null, null);
			iBeaconManager.startMonitoringBeaconsInRegion(region);
			Intent iBeaconBroadcast = new Intent("xStartMonitoringBeaconRegion");
			iBeaconBroadcast.putExtra("region", region);
			LocalBroadcastManager.getInstance(this).sendBroadcast(iBeaconBroadcast);
		} catch (RemoteException e) {
			Logger.e(TAG, "Could not start monitoring for beacons", e);
		}
	}

	private void didEnterBeaconRegion(Region region) {
		// Creates the minor map that findLocalRegion needs before it can hold per-rule state; for
		// the catch-all region both keys are null, which HashMap accepts.
		localRegions.createMinor(region.getMajor(), region.getMinor());

		try {
			// iBeacon detected, range for iBeacon to get exact distance
			iBeaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			Logger.e(TAG, "Could not start ranging for beacons", e);
		}

		// Enter broadcasts are sent only for rule regions, not for the catch-all region.
		if (!region.getUniqueId().equals("GlobalUUID")) {
			Intent enterBeaconBroadcastIntent = new Intent("xEnterBeaconRegion");
			enterBeaconBroadcastIntent.putExtra("region", region);
			LocalBroadcastManager.getInstance(this).sendBroadcast(enterBeaconBroadcastIntent);
		}
	}

	private void didEnterBeaconRegionRadius(BeaconRule beaconRule, Region region) {
		// beaconRule contains major/minor, region contains UUID/major/minor
		String id = beaconRule.getBeaconRegionId();
		// The event is registered with the server first, then broadcast locally with the rule and
		// region.
		beaconClient.registerEnterEventForRegion(id);
		Intent enteredBeaconRegionRadiusIntent =
				new Intent("xEnteredBeaconRegionRadius");
		enteredBeaconRegionRadiusIntent.putExtra("beaconRule", beaconRule);
		enteredBeaconRegionRadiusIntent.putExtra("region", region);
		LocalBroadcastManager.getInstance(this).sendBroadcast(enteredBeaconRegionRadiusIntent);
	}

	private void didDwellBeaconRegionRadius(BeaconRule beaconRule, Region region) {
		// beaconRule contains major/minor, region contains UUID/major/minor
		String id = beaconRule.getBeaconRegionId();
		// Same pattern as the enter event, for a dwell that has passed the rule's time limit.
		beaconClient.registerDwellEventForRegion(id);
		Intent dwellBeaconRegionRadiusIntent =
				new Intent("xSentBeaconDwell");
		dwellBeaconRegionRadiusIntent.putExtra("beaconRule", beaconRule);
		dwellBeaconRegionRadiusIntent.putExtra("region", region);
		LocalBroadcastManager.getInstance(this).sendBroadcast(dwellBeaconRegionRadiusIntent);
	}

	private void didExitBeaconRegion(Region region) {
		try {
			// stop iBeacon distance detection
			iBeaconManager.stopRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			Logger.e(TAG, "Could not stop ranging for beacons", e);
		}

		// Leaving the catch-all region only stops ranging; the rest applies to rule regions.
		if (!region.getUniqueId().equals("GlobalUUID")) {
			Integer major = region.getMajor();
			Integer minor = region.getMinor();

			// removeMinor returns the minors still known for this major; an empty map means this
			// was its last region, so all monitoring, rules and local state for the major are
			// dropped.
			if (localRegions.removeMinor(major, minor).size() == 0) {
				// No other local regions with the same major, stop monitoring these iBeacons
				for (Region monitoredRegion : iBeaconManager.getMonitoredRegions()) {
					// Comparing from major means a region with a null major, such as the catch-all
					// one, never matches and keeps being monitored.
					if (major.equals(monitoredRegion.getMajor())) {
						try {
							iBeaconManager.stopMonitoringBeaconsInRegion(monitoredRegion);
						} catch (RemoteException e) {
							Logger.e(TAG, "Could not stop monitoring beacons in region", e);
						}
					}
				}

				// Broadcast that we have stopped monitoring the beacon rules
				for (ArrayList<BeaconRule> beaconRuleArrayList : beaconRules.findMajor(major).values()) {
					for (BeaconRule beaconRule : beaconRuleArrayList) {
						Intent broadcastIntent = new Intent("xStopMonitoringBeaconRegion");
						broadcastIntent.putExtra("beaconRule", beaconRule);
						LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
					}
				}
				// Removed only after the broadcasts, since the loop above reads the rules through
				// findMajor.
				beaconRules.removeMajor(major);
				localRegions.removeMajor(major);
			}

			Intent exitBeaconRegionBroadcastIntent = new Intent("xExitBeaconRegion");
			exitBeaconRegionBroadcastIntent.putExtra("region", region);
			LocalBroadcastManager.getInstance(this).sendBroadcast(exitBeaconRegionBroadcastIntent);
		}
	}

	private void didExitBeaconRegionRadius(BeaconRule beaconRule, Region region) {
		// beaconRule contains major/minor, region contains UUID/major/minor
		String id = beaconRule.getBeaconRegionId();
		Integer major = beaconRule.getMajor();
		Integer minor = beaconRule.getMinor();
		// Reads the dwelled flag before the caller resets it, to choose between the
		// exit-with-dwell and exit-without-dwell events.
		if (localRegions.findLocalRegion(major, minor, id).isDwelled()) {
			beaconClient.registerExitWithDwellEventForRegion(id);
			Intent exitWithDwellBeaconRegionRadiusIntent =
					new Intent("xExitWithDwellBeaconRegionRadius");
			exitWithDwellBeaconRegionRadiusIntent.putExtra("beaconRule", beaconRule);
			exitWithDwellBeaconRegionRadiusIntent.putExtra("region", region);
			LocalBroadcastManager.getInstance(this).sendBroadcast(exitWithDwellBeaconRegionRadiusIntent);
		} else {
			beaconClient.registerExitWithoutDwellEventForRegion(id);
			Intent exitWithoutDwellBeaconRegionRadiusIntent =
					new Intent("xExitWithoutDwellBeaconRegionRadius");
			exitWithoutDwellBeaconRegionRadiusIntent.putExtra("beaconRule", beaconRule);
			exitWithoutDwellBeaconRegionRadiusIntent.putExtra("region", region);
			LocalBroadcastManager.getInstance(this).sendBroadcast(exitWithoutDwellBeaconRegionRadiusIntent);
		}
	}

	/**
	 * Fetches the rules for one major from the server. It runs on a background thread and writes
	 * to beaconRules and localRegions while holding the service lock.
	 */
	private class GetRulesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Both fields must be set through the setters before execute; a missing one is logged and
		 * the task does nothing.
		 */
		Integer major = null;
		Context context = null;

		@Override
		protected Void doInBackground(Void... params) {
			if (major == null) {
				Logger.e(TAG, "Major null for GetRulesTask");
			} else if (context == null) {
				Logger.e(TAG, "Context null for GetRulesTask");
			} else {
				// A null result means the fetch failed; nothing is stored, so a later catch-all
				// ranging pass can start another task for this major.
				ArrayList<BeaconRule> beaconRules = beaconClient.beaconsNearbyMajor(major, 19);

				if (beaconRules == null) {
					Logger.d(TAG, "Could not get nearby beacons, will retry");
				} else synchronized (BeaconService.this) {
					BeaconService.this.beaconRules.createMajor(major);
					BeaconService.this.localRegions.createMajor(major);

					// Start monitoring for any iBeacons that are near
					for (BeaconRule beaconRule : beaconRules) {
						Integer minor = beaconRule.getMinor();

						// The minor list must exist before addMinor can append the rule to it.
						BeaconService.this.beaconRules.createMinor(major, minor);
						BeaconService.this.beaconRules.addMinor(major, minor, beaconRule);

						// The region's unique id is the rule's region id, the same key that
						// findLocalRegion later uses for this rule's state.
						Region newMonitoredRegion = new Region(
								beaconRule.getBeaconRegionId(),
								uuid,
								beaconRule.getMajor(),
								beaconRule.getMinor()
						);

						try {
							iBeaconManager.startMonitoringBeaconsInRegion(newMonitoredRegion);
						} catch (RemoteException e) {
							Logger.e(TAG, "Could not start monitoring beacons in region", e);
						}

						Intent broadcast = new Intent("xStartMonitoringBeaconRegion");
						broadcast.putExtra("region", newMonitoredRegion);
						broadcast.putExtra("beaconRule", beaconRule);
						LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
					}
				}
			}

			return null;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public void setMajor(Integer major) {
			this.major = major;
		}
	}
}
