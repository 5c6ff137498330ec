/*
 * Defines a value object with a wildcard filter. matchesIBeacon decides membership field by field,
 * while equals and hashCode use only uniqueId, which keys IBeaconManager's map and set.
 */
package com.ralnevan.sdk.ibeacon;

import java.io.Serializable;

/**
 * A set of beacons: proximity UUID, major and minor, each null for "any". Regions are the same
 * when their unique ids are.
 */
public class Region implements Serializable {
	private final String uniqueId;
	private final String proximityUuid;
	private final Integer major;
	private final Integer minor;

	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public boolean matchesIBeacon(IBeacon iBeacon) {
		// Every non-null field must match: Region("r", null, 7, null) matches any beacon whose
		// major is 7.
		return (proximityUuid == null || proximityUuid.equalsIgnoreCase(iBeacon.getProximityUuid()))
				&& (major == null || major.equals(iBeacon.getMajor()))
				&& (minor == null || minor.equals(iBeacon.getMinor()));
	}

	@Override
	public boolean equals(Object o) {
		// Two regions with the same id but different filters are equal, so a second registration
		// under that id adds no entry. uniqueId must not be null.
		return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}
}
