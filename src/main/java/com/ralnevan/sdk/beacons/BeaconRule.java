/*
 * Holds one rule parsed from a JSON object of the server's list. The fields are set once in the
 * constructor and never change, and Serializable lets a rule be put into a Bundle.
 */
package com.ralnevan.sdk.beacons;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One beacon rule from the SDK's server: the beacon (major, minor) and region id, the radius in
 * metres inside which it counts as entered, and the dwell time in seconds.
 */
public class BeaconRule implements Serializable {
	private final String beaconRegionId;
	private final Integer major;
	private final Integer minor;
	private final double radius;
	private final Long dwell;

	/**
	 * beaconRegionId, major, minor and radius are required, so a missing or non-numeric one throws
	 * JSONException and no rule is built. dwell is optional and defaults to 0.
	 */
	public BeaconRule(JSONObject json) throws JSONException {
		beaconRegionId = json.getString("beaconRegionId");
		major = json.getInt("major");
		minor = json.getInt("minor");
		radius = json.getDouble("radius");
		dwell = json.optLong("dwell", 0);
	}

	public String getBeaconRegionId() {
		return beaconRegionId;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public double getRadius() {
		return radius;
	}

	public Long getDwell() {
		return dwell;
	}
}
