// Stand-in for Firebase App Indexing's FirebaseAppIndex; the SDK is not served by any registry. It
// keeps the on-device index: the latest indexable for each deep link.
package com.google.firebase.appindexing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    private final Map<String, Indexable> index = new ConcurrentHashMap<>();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            index.put(indexable.url, indexable);
        }
    }

    public Map<String, Indexable> indexed() {
        return index;
    }
}
