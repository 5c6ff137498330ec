// Stand-in for Firebase App Indexing's Indexable (shrunk name g); the SDK is not served by any
// registry. An indexable names a piece of content and the deep link that opens it.
package com.google.firebase.appindexing;

public class g {
    public final String name;
    public final String url;

    public g(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " <" + url + ">";
    }
}
