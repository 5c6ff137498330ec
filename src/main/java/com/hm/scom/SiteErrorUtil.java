/*
 * Detects the three site-status signals and launches the blocking error screen. A signal can come
 * from the status response header or from a query parameter with the same name. Each check reads
 * one value and compares it case-insensitively, so a missing header or parameter gives false
 * rather than an error.
 */
package com.hm.scom;

import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;

import com.hm.app.HMSiteErrorActivity;

import okhttp3.Response;

public class SiteErrorUtil {
    private static final String HEADER_SITE_STATUS = "x-hm-status";
    private static final String VALUE_QUEUED = "wr";
    private static final String VALUE_SITE_CLOSED = "site-closed";
    private static final String VALUE_FAILOVER = "failover";

    public static boolean isQueueSign(Response response) {
        return equalsQueueSign(response.header(HEADER_SITE_STATUS));
    }

    private static boolean equalsQueueSign(String value) {
        return (value != null) && (value.equalsIgnoreCase(VALUE_QUEUED));
    }

    public static boolean isSiteClosed(Response response) {
        return equalsSiteClosed(response.header(HEADER_SITE_STATUS));
    }

    private static boolean equalsSiteClosed(String value) {
        return (value != null) && (value.equalsIgnoreCase(VALUE_SITE_CLOSED));
    }

    public static boolean isFailover(Response response) {
        return equalsFailover(response.header(HEADER_SITE_STATUS));
    }

    private static boolean equalsFailover(String value) {
        return (value != null) && (value.equalsIgnoreCase(VALUE_FAILOVER));
    }

    /**
     * Reads the header up to three times and returns true for any of the three recognised values.
     */
    public static boolean isAnySiteError(Response response) {
        return (isQueueSign(response) || isSiteClosed(response) || isFailover(response));
    }

    public static boolean isQueueSign(String queryString) {
        return equalsQueueSign(getSiteErrorValueFromQueryString(queryString));
    }

    public static boolean isFailover(String queryString) {
        return equalsFailover(getSiteErrorValueFromQueryString(queryString));
    }

    public static boolean isSiteClosed(String queryString) {
        return equalsSiteClosed(getSiteErrorValueFromQueryString(queryString));
    }

    /**
     * Parses the given URL's query with the platform sanitizer and returns the value for the
     * status name, or null when that parameter is absent.
     */
    private static String getSiteErrorValueFromQueryString(String queryString) {
        UrlQuerySanitizer sanitizer =  new UrlQuerySanitizer(queryString);
        return sanitizer.getValue(HEADER_SITE_STATUS);
    }

    public static void displayBlockingMessage(Context context, String title, String message) {
        Intent intent = new Intent(context, HMSiteErrorActivity.class);
        intent.putExtra("extra_info_text", message);
        intent.putExtra("extra_title_text", title);
        // NEW_TASK lets this start from a non-activity context; CLEAR_TOP finishes any activities
        // above an existing error screen in its task rather than stacking a second one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
