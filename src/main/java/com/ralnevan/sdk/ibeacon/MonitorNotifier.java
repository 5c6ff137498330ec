/*
 * Every enter or exit call is followed by didDetermineStateForRegion with INSIDE (1) or OUTSIDE
 * (0) for the same region.
 */
package com.ralnevan.sdk.ibeacon;

/** Told when the device enters or leaves a monitored region. */
public interface MonitorNotifier {
	int INSIDE = 1;
	int OUTSIDE = 0;

	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
