/*
 * Gson model of a Geocoding reply: a status, an optional error message and a list of results. Each
 * result holds a geometry whose latitude and longitude are strings. getLocation turns the first
 * result into a LatLng, so callers never touch the nested classes.
 */
package com.hm.google.geocoding;

import com.google.gson.annotations.SerializedName;
import com.google.android.gms.maps.model.LatLng;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;

import java.util.List;

public class GeocodingResponse {

    public static final String STATUS_OK = "OK";

	@SerializedName("error_message")
	private String mErrorMessage;

	@SerializedName("status")
	private String mStatus;

	@SerializedName("results")
	private List<Result> mResults;

	public class Result {
		@SerializedName("geometry")
		private Geometry mGeometry;

		public Geometry getGeometry() {
			return mGeometry;
		}
	}

	public class Geometry {
		@SerializedName("location")
		private Location mLocation;

		public Geometry() {
		}

		/**
		 * Returns null when the location object is absent; getLocation's catch then turns that
		 * into a null result.
		 */
		public String getLatitude() {
			return mLocation != null ? mLocation.getLatitude() : null;
		}

		public String getLongitude() {
			return mLocation != null ? mLocation.getLongitude() : null;
		}
	}

	public class Location {

		@SerializedName("lat")
		private String mLatitude;

		@SerializedName("lng")
		private String mLongitude;

		public String getLatitude() {
			return mLatitude;
		}

		public String getLongitude() {
			return mLongitude;
		}
	}

	public String getStatus() {
		return mStatus;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Returns the location of the first result, or null if there is none or it can't be parsed.
	 */
	public LatLng getLocation() {
		if (CollectionUtil.isEmpty(mResults)) {
			return null;
		} else {
			// Forward geocoding can return multiple coordinates, we currently just return the first
			try {
				Geometry geometry = mResults.get(0).getGeometry();
				// Double.parseDouble throws on null or non-numeric text: "59.33" gives 59.33, but
				// "" throws NumberFormatException. A missing geometry throws NullPointerException.
				// Both cases end in the catch below.
				double latitude = Double.parseDouble(geometry.getLatitude());
				double longitude = Double.parseDouble(geometry.getLongitude());
				return new LatLng(latitude, longitude);
			} catch (Exception e) {
				DebugUtils.error("Failed to parse longitude or latitude from location.", e);
				return null;
			}
		}
	}
}
