// Stand-in for Firebase App Indexing's Indexables builders (shrunk name a.c); the SDK is not
// served by any registry.
package com.google.firebase.appindexing.a;

import com.google.firebase.appindexing.g;

public class c {
    /** Indexables.newSimple(name, url) */
    public static g a(String name, String url) {
        return new g(name, url);
    }
}
