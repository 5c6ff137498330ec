// Stand-in for Firebase App Indexing's FirebaseAppIndex (shrunk name b_2); the SDK is not served
// by any registry. It keeps the on-device index: the latest indexable for each deep link.
package com.google.firebase.appindexing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Map<String, g> index = new ConcurrentHashMap<>();

    /** FirebaseAppIndex.getInstance() */
    public static b_2 a() {
        return INSTANCE;
    }

    /** update(indexables...) */
    public void a(g... indexables) {
        for (g indexable : indexables) {
            index.put(indexable.url, indexable);
        }
    }

    public Map<String, g> indexed() {
        return index;
    }
}
