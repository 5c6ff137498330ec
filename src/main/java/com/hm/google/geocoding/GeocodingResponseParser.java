/*
 * Deserializes a Geocoding reply with Gson. Parse failures are logged and swallowed, which leaves
 * a fresh parser's response null, and GeoCoder treats that as an error.
 */
package com.hm.google.geocoding;

import com.google.gson.Gson;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import org.json.JSONException;

public class GeocodingResponseParser implements JsonHandler {

	private GeocodingResponse mGeocodingResponse;

	@Override
	public void handleJsonData(String data) throws JSONException {
		Gson gson = new Gson();
		try {
			mGeocodingResponse = gson.fromJson(data, GeocodingResponse.class);
		} catch (Exception e) {
			DebugUtils.error("Failed to parse Google Geocoding response.", e);
		}
	}

	public GeocodingResponse getGeocodingResponse() {
		return mGeocodingResponse;
	}
}
