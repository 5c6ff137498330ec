/*
 * Stand-in for Firebase's received push message (com.google.firebase.messaging.RemoteMessage):
 * getData() gives the message's data pairs.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<String, String>(data);
    }

    /** The data pairs of the message. */
    public Map<String, String> getData() {
        return mData;
    }
}
