/*
 * Runs as a process-wide singleton that is itself the LE scan callback. bind starts scanning plus
 * a repeating exit check on the main looper; onLeScan parses each advertisement and marks
 * monitored regions as seen; checkExits turns stale entries into exits. The monitored map and
 * ranged set are touched only under the instance lock, because the scan callback and the
 * main-looper check both use them. Notifiers are called after the lock is released.
 */
package com.ralnevan.sdk.ibeacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scans for iBeacons over Bluetooth LE and tells the notifiers: a monitored region is entered when
 * one of its beacons is seen and left when none has been seen for EXIT_AFTER ms; a ranged region
 * gets the beacons of it seen in each scan.
 */
public class IBeaconManager implements BluetoothAdapter.LeScanCallback {
	private static final String TAG = "IBeaconManager";
	/**
	 * The check runs every EXIT_AFTER/2 ms, so a region seen at 0 survives checks at 5000 and
	 * 10000 (10000 is not > 10000) and exits at 15000.
	 */
	static final long EXIT_AFTER = 10 * 1000;
	private static IBeaconManager instance;

	private final Context context;
	/**
	 * The handler is on the main looper, so exit checks and their notifier calls run on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A null value means outside; a Long is the ms time of the last matching sighting. Insertion
	 * order drives getMonitoredRegions and the order of notifications.
	 */
	private final Map<Region, Long> monitored = new LinkedHashMap<Region, Long>();
	private final Set<Region> ranged = new LinkedHashSet<Region>();
	private MonitorNotifier monitorNotifier;
	private RangeNotifier rangeNotifier;
	private boolean bound;

	private final Runnable exitCheck = new Runnable() {
		@Override
		public void run() {
			checkExits(System.currentTimeMillis());
			// The check reschedules itself only while bound, so unBind stops the loop even if a
			// run is in progress.
			if (bound) handler.postDelayed(this, EXIT_AFTER / 2);
		}
	};

	private IBeaconManager(Context context) {
		// The application context is kept so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new IBeaconManager(context);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("MissingPermission")
	public void bind(IBeaconConsumer consumer) {
		bound = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			// No adapter, or a refused scan, is only logged. The consumer is still told, and exit
			// checks run without sightings.
			if (adapter == null || !adapter.startLeScan(this)) {
				Logger.w(TAG, "Bluetooth LE scan not started");
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "Bluetooth LE scan not allowed", e);
		}
		handler.postDelayed(exitCheck, EXIT_AFTER / 2);
		consumer.onIBeaconServiceConnect();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("MissingPermission")
	public void unBind(IBeaconConsumer consumer) {
		bound = false;
		handler.removeCallbacks(exitCheck);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			if (adapter != null) adapter.stopLeScan(this);
		} catch (RuntimeException e) {
			Logger.e(TAG, "Bluetooth LE scan not stopped", e);
		}
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public synchronized Collection<Region> getMonitoredRegions() {
		// Returns a copy, so callers can iterate while scans change the map.
		return new ArrayList<Region>(monitored.keySet());
	}

	public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		// A region starts as outside, so its first matching sighting reports an entry; putting it
		// again resets it.
		monitored.put(region, null);
	}

	public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitored.remove(region);
	}

	public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
		ranged.add(region);
	}

	public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		ranged.remove(region);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		IBeacon iBeacon = IBeacon.fromScanData(scanRecord, rssi);
		if (iBeacon == null) {
			return;
		}
		long now = System.currentTimeMillis();
		ArrayList<Region> entered = new ArrayList<Region>();
		HashMap<Region, ArrayList<IBeacon>> ranging = new HashMap<Region, ArrayList<IBeacon>>();
		synchronized (this) {
			for (Map.Entry<Region, Long> entry : monitored.entrySet()) {
				if (entry.getKey().matchesIBeacon(iBeacon)) {
					// Only a change from null to a time counts as an entry; later sightings just
					// refresh the time.
					if (entry.getValue() == null) entered.add(entry.getKey());
					entry.setValue(now);
				}
			}
			for (Region region : ranged) {
				if (region.matchesIBeacon(iBeacon)) {
					// Each call handles one advertisement, so each matching ranged region gets a
					// list holding exactly this beacon.
					ArrayList<IBeacon> seen = new ArrayList<IBeacon>();
					seen.add(iBeacon);
					ranging.put(region, seen);
				}
			}
		}
		// Notifiers run without the lock held.
		for (Region region : entered) {
			if (monitorNotifier != null) {
				monitorNotifier.didEnterRegion(region);
				monitorNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
			}
		}
		for (Map.Entry<Region, ArrayList<IBeacon>> entry : ranging.entrySet()) {
			if (rangeNotifier != null) rangeNotifier.didRangeBeaconsInRegion(entry.getValue(), entry.getKey());
		}
	}

	/** Regions whose beacons were last seen more than EXIT_AFTER ms before now are left. */
	void checkExits(long now) {
		ArrayList<Region> exited = new ArrayList<Region>();
		synchronized (this) {
			for (Map.Entry<Region, Long> entry : monitored.entrySet()) {
				// Null entries are skipped, so a region is never exited twice; setting null makes
				// the next sighting an entry again.
				if (entry.getValue() != null && now - entry.getValue() > EXIT_AFTER) {
					entry.setValue(null);
					exited.add(entry.getKey());
				}
			}
		}
		for (Region region : exited) {
			if (monitorNotifier != null) {
				monitorNotifier.didExitRegion(region);
				monitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
			}
		}
	}
}
