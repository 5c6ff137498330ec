// Stand-in for Firebase App Indexing's Actions builders (shrunk name a.a_2); the SDK is not served
// by any registry.
package com.google.firebase.appindexing.a;

public class a_2 {
    /** Actions.newView(name, url) */
    public static com.google.firebase.appindexing.a_2 a(String name, String url) {
        return new com.google.firebase.appindexing.a_2("ViewAction", name, url);
    }
}
