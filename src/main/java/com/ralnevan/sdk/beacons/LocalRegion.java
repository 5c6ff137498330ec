/*
 * Mutable state for one region, with plain accessors. Nothing here decides entry or dwell: callers
 * set the flags and times.
 */
package com.ralnevan.sdk.beacons;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * What the device knows of one beacon rule's region: last distance, whether it is inside the
 * radius, and since when (UTC seconds) it has stayed there.
 */
class LocalRegion {
	/**
	 * distance and dwellStart stay null until first set.
	 */
	private Double distance;
	private boolean entered;
	private boolean dwelled;
	private Long dwellStart;

	Double getDistance() {
		return distance;
	}

	void setDistance(double distance) {
		this.distance = distance;
	}

	boolean isEntered() {
		return entered;
	}

	void setEntered(boolean entered) {
		this.entered = entered;
	}

	boolean isDwelled() {
		return dwelled;
	}

	void setDwelled(boolean dwelled) {
		this.dwelled = dwelled;
	}

	Long getDwellStart() {
		return dwellStart;
	}

	/** Starts the dwell clock now. */
	void setDwellStart() {
		// Epoch milliseconds don't depend on the calendar's zone. Integer division drops the
		// fraction, e.g. 1,700,000,000,999 ms gives 1,700,000,000 s.
		dwellStart = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
	}

	void setDwellStart(Long dwellStart) {
		this.dwellStart = dwellStart;
	}
}
