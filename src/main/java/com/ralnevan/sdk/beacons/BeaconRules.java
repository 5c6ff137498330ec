/*
 * Holds beacon rules in a two-level map, keyed first by major and then by minor, with a list of
 * BeaconRule at each leaf. Callers must call createMajor, then createMinor, before addMinor,
 * because createMinor and addMinor use the inner map or list without a null check.
 */
package com.ralnevan.sdk.beacons;

import java.util.ArrayList;
import java.util.HashMap;

class BeaconRules {
    private HashMap<Integer,HashMap> beaconRules;

    public BeaconRules() {
        beaconRules = new HashMap<Integer, HashMap>();
    }

    HashMap<Integer,ArrayList> findMajor(Integer major) {
        return beaconRules.get(major);
    }

    ArrayList<BeaconRule> findMinor(Integer major, Integer minor) {
        HashMap<Integer,ArrayList> majorMap = findMajor(major);
        return majorMap == null ? null : majorMap.get(minor);
    }

    boolean hasMajor(Integer major) {
        return beaconRules.get(major) == null;
    }


    /**
     * Keeps an existing inner map, so repeating the call for the same major does not drop its
     * minors.
     */
    void createMajor(Integer major) {
        HashMap minorMap = beaconRules.get(major);
        if (minorMap == null) {
            minorMap = new HashMap<Integer,ArrayList>();
            beaconRules.put(major,minorMap);
        }
    }

    void removeMajor(Integer major) { beaconRules.remove(major); }

    void createMinor(Integer major, Integer minor) {
        HashMap<Integer,ArrayList> minorMap = findMajor(major);
        ArrayList rules = minorMap.get(minor);
        if (rules == null) {
            minorMap.put(minor, new ArrayList<BeaconRule>());
        }
    }

    public void addMinor(Integer major,Integer minor, BeaconRule beaconRule) {
        findMinor(major, minor).add(beaconRule);
    }
}
