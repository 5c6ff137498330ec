/*
 * Keeps one session id in a static field backed by a private SharedPreferences file, so that reads
 * after the first come from memory and the value survives a process restart.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionUtils {
    private static final String SESSION_ID = "sessionId";
    private static final String SHARED_PREFS_NAME = "session_setting";
    private static String sSessionId;

    /**
     * Updates the in-memory copy first, so later getSessionId calls see the new value at once
     * while apply() writes to disk asynchronously.
     */
    public static void storeSessionId(final Context context, final String sessionId) {
        sSessionId = sessionId;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SESSION_ID, sessionId);
        editor.apply();
    }

    public static String getSessionId(final Context context) {
        // Reads the file only while nothing is cached; if nothing was ever stored, the read yields
        // null and is repeated on every call.
        if (sSessionId == null) {
            SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            sSessionId = settings.getString(SESSION_ID, null);
        }
        // Return from memory
        return sSessionId;
    }
}
