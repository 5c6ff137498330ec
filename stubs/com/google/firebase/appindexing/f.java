// Stand-in for Firebase App Indexing's FirebaseUserActions (shrunk name f); the SDK is not served
// by any registry. It keeps the user actions that were started and not yet ended.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class f {
    private static final f INSTANCE = new f();
    private final List<a_2> running = Collections.synchronizedList(new ArrayList<>());

    /** FirebaseUserActions.getInstance() */
    public static f a() {
        return INSTANCE;
    }

    /** start(action) */
    public void a(a_2 action) {
        running.add(action);
    }

    /** end(action) */
    public void b(a_2 action) {
        running.remove(action);
    }

    public List<a_2> running() {
        return running;
    }
}
