/*
 * Keeps per-beacon state in a three-level map from major to minor to region id to LocalRegion,
 * with raw HashMap types at the inner levels. Levels are created on demand, and findLocalRegion
 * creates LocalRegion entries lazily, but only under a minor that already exists.
 */
package com.ralnevan.sdk.beacons;

import java.util.HashMap;

class LocalRegions {
	HashMap<Integer, HashMap> localRegions;

	public LocalRegions() {
		localRegions = new HashMap <Integer, HashMap>();
	}

	void createMajor(Integer major) {
		HashMap<Integer, HashMap> majorRegions = localRegions.get(major);
		if (majorRegions == null) {
			majorRegions = new HashMap<Integer, HashMap>();
			localRegions.put(major, majorRegions);
		}
	}

	void createMinor(Integer major, Integer minor) {
		// Creates the major level if it is missing; an existing minor map is kept as it is.
		if (findMajor(major) == null) createMajor(major);
		HashMap<Integer, HashMap> majorRegions = findMajor(major);
		if (majorRegions.get(minor) == null) majorRegions.put(minor, new HashMap<String, LocalRegion>());
	}

	LocalRegion findLocalRegion(Integer major, Integer minor, String id) {
		// Null when either the major or the minor level is absent; otherwise an unknown id gets a
		// fresh LocalRegion that is stored and returned.
		HashMap<String, LocalRegion> minorRegions = findMinor(major, minor);
		if (minorRegions == null) return null;
		LocalRegion localRegion = minorRegions.get(id);
		if (localRegion == null) {
			localRegion = new LocalRegion();
			minorRegions.put(id, localRegion);
		}
		return localRegion;
	}

	void removeMajor(Integer major) { localRegions.remove(major); }

	/**
	 * Returns the major's remaining minor map, whose size tells the caller whether any regions are
	 * left for that major.
	 */
	HashMap<Integer, HashMap> removeMinor(Integer major, Integer minor) {
		HashMap<Integer, HashMap> majorRegions = findMajor(major);
		majorRegions.remove(minor);
		return majorRegions;
	}

	private HashMap<Integer, HashMap> findMajor(Integer major) { return localRegions.get(major); }

	private HashMap<String, LocalRegion> findMinor(Integer major, Integer minor) {
		HashMap<Integer, HashMap> majorRegions = findMajor(major);
		if (majorRegions == null) return null;
		return majorRegions.get(minor);
	}
}
