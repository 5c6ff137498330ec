/*
 * Parses a JSON array of bookings into Booking objects, copying each element's title, link and
 * formattedStartDate strings, and collects them in a list that getBookings exposes. handleJsonData
 * appends to that list and does not clear it, so results from repeated calls accumulate.
 */
package com.hm.features.loyalty.event.bookedevent;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingsParser implements JsonHandler {
	
	private final JSONUtils mJSONUtils = new JSONUtils();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
	private final List<Booking> mBookings = new ArrayList<Booking>();

	@Override
	public void handleJsonData(String rawData) throws JSONException {
		// A body that is not a JSON array throws JSONException here, before anything is added.
		JSONArray bookings = new JSONArray(rawData);
		for(int i=0; i < bookings.length(); i++) {
			JSONObject bookingObject = mJSONUtils.getJSONObject(bookings, i);
			String title = mJSONUtils.getString(bookingObject, "title");
			String link = mJSONUtils.getString(bookingObject, "link");
			String formattedStartDate = mJSONUtils.getString(bookingObject, "formattedStartDate");

			Booking booking = new Booking();
			booking.setTitle(title);
			booking.setFormattedStartDate(formattedStartDate);
			booking.setLink(link);
			mBookings.add(booking);
		}
	}

	public List<Booking> getBookings() {
		// Returns the parser's own list, so later calls to handleJsonData show up in it.
		return mBookings;
	}

}
