// Stand-in for Firebase App Indexing's FirebaseAppIndex; the SDK is not served by any registry. There
// is no on-device index here: update() takes the indexables and keeps nothing.
package com.google.firebase.appindexing;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
    }
}
