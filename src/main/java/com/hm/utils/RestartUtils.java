/*
 * Keeps one wall-clock time stamp in application-wide preferences: updateTimeStamp writes the
 * current time, and forceRestart compares the time since then with RESTART_TIMEOUT_MS, 30 minutes.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when the app has been away long enough to be restarted from the splash: the activities
 * store a time stamp when they pause, and a resume or tear-down after more than
 * {@link #RESTART_TIMEOUT_MS} since that stamp forces a restart.
 */
public class RestartUtils {

    /** Time in the background after which the app starts over. */
    public static final long RESTART_TIMEOUT_MS = 30L * 60L * 1000L;

    private static final String PREFS = "com.hm.utils.RestartUtils";
    private static final String KEY_TIME_STAMP = "time_stamp";

    private final SharedPreferences mPrefs;

    public RestartUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores now as the time the app was last in use.
     */
    public void updateTimeStamp() {
        mPrefs.edit().putLong(KEY_TIME_STAMP, System.currentTimeMillis()).apply();
    }

    /**
     * True when a time stamp exists and it is older than the timeout.
     */
    public boolean forceRestart() {
        long timeStamp = mPrefs.getLong(KEY_TIME_STAMP, 0L);
        // A missing stamp reads as 0 and never forces a restart. A stamp 31 minutes old gives
        // true, and one exactly 30 minutes old gives false, since the test is strictly greater.
        return timeStamp > 0L && System.currentTimeMillis() - timeStamp > RESTART_TIMEOUT_MS;
    }
}
