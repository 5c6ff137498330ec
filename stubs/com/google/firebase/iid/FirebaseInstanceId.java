/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid), a push service that is not rebuilt:
 * getInstance() gives the one instance, getToken() its registration token, made once per process.
 * setToken lets a test give it the token a refresh would bring.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token. */
    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
