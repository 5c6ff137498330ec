// Stand-in for the Crashlytics kit (shrunk name com.crashlytics.android.a_2). Not served by any
// registry: it records the custom keys that crash reports would carry.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    /** Crashlytics.setString(key, value): a key sent with the next crash report. */
    public static void a(String key, String value) {
        KEYS.put(key, value);
    }

    /** The keys set so far. */
    public static Map<String, String> keys() {
        return KEYS;
    }
}
