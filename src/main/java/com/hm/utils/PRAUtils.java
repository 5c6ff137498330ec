/*
 * Stores each header value as a string under its own key in one private preferences file; a getter
 * returns null until the matching setter has run.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the server's HMCUSTOMERNOTIFIED and HMMARKETNOTIFIED header values, which the requests
 * send back on every call once the server has set them.
 */
public class PRAUtils {

    private static final String STORAGE_ID = "com.hm.utils.PRAUtils.storage";
    private static final String KEY_CUSTOMER_NOTIFIED = "hm_customer_notified";
    private static final String KEY_MARKET_NOTIFIED = "hm_market_notified";

    public static String getHMCustomerNotified(Context context) {
        return prefs(context).getString(KEY_CUSTOMER_NOTIFIED, null);
    }

    /**
     * Passing null removes the key, so the getter returns null again; the same holds for the
     * market setter.
     */
    public static void setHMCustomerNotified(Context context, String value) {
        prefs(context).edit().putString(KEY_CUSTOMER_NOTIFIED, value).apply();
    }

    public static String getHMMarketNotified(Context context) {
        return prefs(context).getString(KEY_MARKET_NOTIFIED, null);
    }

    public static void setHMMarketNotified(Context context, String value) {
        prefs(context).edit().putString(KEY_MARKET_NOTIFIED, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Takes the given context as is; Android returns the same preferences for the same name
        // from any context of the app.
        return context.getSharedPreferences(STORAGE_ID, Context.MODE_PRIVATE);
    }
}
