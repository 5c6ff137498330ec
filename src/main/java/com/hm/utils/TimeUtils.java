/*
 * Date and time helpers: a localized "today", "yesterday" or numeric-date label for a timestamp,
 * the current UTC time in ISO 8601 form, pattern-based parsing, milliseconds left until a future
 * date, and the device's current UTC offset in minutes.
 */
package com.hm.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.hm.text.Texts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static String timeAgo(Context context, long lastUpdatedInMilliseconds) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(lastUpdatedInMilliseconds);

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);

        // Today is checked first; yesterdayDate is the current moment minus one calendar day, so
        // only its year and day of year are used.
        if (DateUtils.isToday(lastUpdatedInMilliseconds)) {
            return Texts.get(context, "general.today");
        }
        // Comparing year and day of year also handles yesterday across a year boundary
        else if (date.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) &&
                date.get(Calendar.DAY_OF_YEAR) == yesterdayDate.get(Calendar.DAY_OF_YEAR)) {
            return Texts.get(context, "general.yesterday");
        }
        else {
            // Older and future timestamps fall through to a numeric date with the year, formatted
            // for the device locale.
            return DateUtils.formatDateTime(context, lastUpdatedInMilliseconds, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    public static String getISO8601StringForCurrentDate() {
        Date currentDate = new Date();

        return getISO8601StringForDate(currentDate);
    }

    private static String getISO8601StringForDate(Date date) {
        // Formats in UTC, matching the literal 'Z' that marks UTC.
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDateFormat.format(date);
    }

    public static Date stringToDate(final String stringDate, final String pattern) {
        Date date;

        // Locale.US keeps month and day names in the pattern parseable whatever the device
        // language.
        DateFormat format = new SimpleDateFormat(pattern, Locale.US);

        try {
            date = format.parse(stringDate);
        }
        catch (ParseException e) {
            // Unparseable input returns null, so callers must null-check.
            date = null;
            e.printStackTrace();
        }

        return date;
    }

    public static long getTimeRemaining(Date dateFuture) {

        // -1 means no date or a date already passed; a date exactly now gives 0.
        long diff = -1;
        if (dateFuture != null) {
            diff = dateFuture.getTime() - new Date().getTime();

            if (diff < 0) {

                diff = -1;
            }
        }
        return diff;
    }

    public static String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();

        Calendar cal = GregorianCalendar.getInstance(tz);

        String offsetString = null;
        try {
            // getOffset at the current instant includes daylight saving. Dividing milliseconds by
            // 60000 gives minutes, e.g. UTC+1 in summer gives 7200000 / 60000 = 120, and UTC-5
            // gives "-300".
            int offsetInMillis = tz.getOffset(cal.getTimeInMillis()) / 60000;
            offsetString = String.valueOf(offsetInMillis);

        }
        catch (Exception e) {
            DebugUtils.log("something wrong while converting int data type to string value");
        }

        // If no string was produced, a single space is returned instead of null.
        if (TextUtils.isEmpty(offsetString)) {
            offsetString = " ";
        }

        return offsetString;
    }
}
