/*
 * Reads site-status signals, either as closure and warning details from response headers or as
 * closure from a URL query parameter that has the same name as the closure header.
 */
package com.hm.scom;

import android.net.Uri;

import okhttp3.Response;

public class OnlineStatusUtil {

    private static final String HEADER_ONLINE_STATUS = "x-close-complete";
    private static final String HEADER_WARNING_HEADER = "x-warning-header";
    private static final String HEADER_WARNING_BODY = "x-warning-body";
    private static final String HEADER_WARNING_ID = "x-warning-id";

    /**
     * Presence alone decides the result: a header with an empty value still counts as closed.
     */
    public static boolean isOnlineStausClosedCompletely(Response response) {
        return getOnlineStatusMessage(response) != null;
    }

    public static String getOnlineStatusMessage(Response response) {
        return response.header(HEADER_ONLINE_STATUS);
    }

    /**
     * Example: a URL ending in "?x-close-complete=msg" yields "msg"; a URL without the parameter
     * yields null.
     */
    public static String getOnlineStatusMessage(String url) {
        return Uri.parse(url).getQueryParameter(HEADER_ONLINE_STATUS);
    }

    /**
     * A warning is detected by its id header only, so the title and body may still be null.
     */
    public static boolean isWarningPresent(Response response) {
        return getWarningId(response) != null;
    }

    public static String getWarningTitle(Response response) {
        return response.header(HEADER_WARNING_HEADER);
    }

    public static String getWarningMessage(Response response) {
        return response.header(HEADER_WARNING_BODY);
    }

    public static String getWarningId(Response response) {
        return response.header(HEADER_WARNING_ID);
    }

    public static boolean isCompletelyClosed(String url) {
        return getOnlineStatusMessage(url) != null;
    }
}
