// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics). Not served by any
// registry: it records the custom keys that crash reports would carry.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    /** A key sent with the next crash report. */
    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }

    /** The keys set so far. */
    public static Map<String, String> keys() {
        return KEYS;
    }
}
