// Stand-in for Firebase App Indexing's FirebaseUserActions; the SDK is not served by any registry.
// There is no service to report to: start() and end() keep nothing.
package com.google.firebase.appindexing;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
