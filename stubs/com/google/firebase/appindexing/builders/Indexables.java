// Stand-in for Firebase App Indexing's Indexables builders; the SDK is not served by any
// registry.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class Indexables {
    public static Indexable newSimple(String name, String url) {
        return new Indexable(name, url);
    }
}
