/*
 * onLeScan calls this once per matching ranged region per advertisement.
 */
package com.ralnevan.sdk.ibeacon;

import java.util.Collection;

/** Given the beacons seen in a ranged region. */
public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
