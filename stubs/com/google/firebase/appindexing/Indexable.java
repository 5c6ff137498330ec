// Stand-in for Firebase App Indexing's Indexable; the SDK is not served by any registry. An
// indexable names a piece of content and the deep link that opens it.
package com.google.firebase.appindexing;

public class Indexable {
    public final String name;
    public final String url;

    public Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " <" + url + ">";
    }
}
