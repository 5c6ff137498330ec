package com.hm.google.geocoding;

import com.google.a.f;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import org.json.JSONException;

/**
 * Keeps the deserialized reply for the request callback to read after parsing.
 */
public class GeocodingResponseParser implements JsonHandler {

	private GeocodingResponse mGeocodingResponse;

	@Override
	public void handleJsonData(String data) throws JSONException {
		f gson = new f();
		// Deserialization errors are logged and swallowed, so the getter returns null and callers
		// must check it. A reused parser keeps the previous value on failure.
		try {
			mGeocodingResponse = gson.a(data, GeocodingResponse.class);
		} catch (Exception e) {
			DebugUtils.error("Failed to parse Google Geocoding response.", e);
		}
	}

	public GeocodingResponse getGeocodingResponse() {
		return mGeocodingResponse;
	}
}
