package com.hm.serverlog;

import android.content.Context;

/**
 * Server logging hook; every call is a no-op and the arguments are ignored.
 */
public class ServerLog {

    /** Log tag */
    public static final String TAG_PRODUCTS = "PRODUCTS";

    /**
     * Server logging hook; currently does nothing.
     */
    public static void log(Context context, final String tag, final String logString) {
        // Intentionally empty.
    }
}
