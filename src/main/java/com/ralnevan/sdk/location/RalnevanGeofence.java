/*
 * Holds one immutable server geofence. toString gives e.g. "home (1.5, 2.5) r=100.0" for logs.
 */
package com.ralnevan.sdk.location;

/** One geofence from the SDK's server: region id, centre and radius in metres. */
public class RalnevanGeofence {
	private final String regionId;
	private final double lat;
	private final double lng;
	/**
	 * Radius in metres.
	 */
	private final float radius;

	public RalnevanGeofence(String regionId, double lat, double lng, float radius) {
		this.regionId = regionId;
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
	}

	public String getRegionId() {
		return regionId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return regionId + " (" + lat + ", " + lng + ") r=" + radius;
	}
}
