// Stand-in for Firebase App Indexing's FirebaseUserActions; the SDK is not served by any registry.
// It keeps the user actions that were started and not yet ended.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    private final List<Action> running = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        running.add(action);
    }

    public void end(Action action) {
        running.remove(action);
    }

    public List<Action> running() {
        return running;
    }
}
