/*
 * Formats dates and parses server timestamps with one pattern whose Z writes and reads offsets
 * like +0100. toCalendar first rewrites the "Z" and "+01:00" forms the pattern cannot parse. Each
 * call builds its own SimpleDateFormat because that class is not thread-safe.
 */
package com.ralnevan.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * ISO 8601 timestamps as the SDK's server reads them, e.g. 2014-03-01T10:15:30+0100; a trailing
 * "Z" is read as UTC.
 */
public final class ISO8601 {
	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	private ISO8601() {
	}

	public static String toString(Date date) {
		// Formats in the device's default zone, so the same instant prints with the local offset.
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}

	public static String toString(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static Calendar toCalendar(String iso8601) throws ParseException {
		if (iso8601 == null) {
			throw new ParseException("null date", 0);
		}
		// For example, "...T10:15:30Z" becomes "...T10:15:30+0000".
		String s = iso8601.endsWith("Z") ? iso8601.substring(0, iso8601.length() - 1) + "+0000" : iso8601;
		// "+01:00" is read as "+0100"
		if (s.length() > 6 && s.charAt(s.length() - 3) == ':') {
			s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
		}
		Calendar calendar = Calendar.getInstance();
		// The returned calendar is in the default zone but holds the parsed instant. Text that
		// does not fit the pattern throws ParseException.
		calendar.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(s));
		return calendar;
	}
}
