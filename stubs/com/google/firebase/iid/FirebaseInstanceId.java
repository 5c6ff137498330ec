/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid), a push service that is not rebuilt:
 * getInstance() gives the one instance, getToken() its registration token, made once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Made fresh in each process, unlike Firebase's token, which persists across restarts until
     * refreshed.
     */
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token. */
    public String getToken() {
        return mToken;
    }
}
