/*
 * Turns a place name into coordinates through the Google Geocoding service. The request carries
 * the name and the app's API key. The parser fills a GeocodingResponse, which the callback reads
 * once the response arrives, then reports to the listener as either a location or an error.
 */
package com.hm.google.geocoding;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.hm.R;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

public class GeoCoder {

	public static void getLocationFromName(Context context, final String name, final OnLocationRequestListener listener) {
		final GeocodingResponseParser parser = new GeocodingResponseParser();
		new HmRequest.Builder(context).get().service(WebService.Service.GOOGLE_GEOCODING).serviceArguments(new Object[]{name, context.getString(R.string.google_services_api_key)})
				.parser(parser).create().enqueue(new Callback() {
					@Override
					public void onResponse(HmResponse response) {
						// The request is sent even when the listener is null; the result is then
						// dropped.
						if (listener == null) {
							return;
						}

						GeocodingResponse geocodingResponse = parser.getGeocodingResponse();
						// Success needs a successful response, a parsed body and status "OK".
						// getLocation can still return null if the first result lacks usable
						// coordinates.
						if (response.isSuccess() && geocodingResponse != null && GeocodingResponse.STATUS_OK.equals(geocodingResponse.getStatus())) {
							listener.onLocationReceived(geocodingResponse.getLocation());
						} else {
							DebugUtils.error("Failed to retrieve location for address: " + name, null);
							if (geocodingResponse != null && !TextUtils.isEmpty(geocodingResponse.getErrorMessage())) {
								DebugUtils.error(geocodingResponse.getErrorMessage(), null);
							}

							listener.onLocationRequestError();
						}
					}
				});
	}

    public interface OnLocationRequestListener {
        void onLocationReceived(LatLng location);
        void onLocationRequestError();
    }
}
