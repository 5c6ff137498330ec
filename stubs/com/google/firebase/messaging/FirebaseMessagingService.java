/*
 * Stand-in for Firebase's push receiving service (com.google.firebase.messaging), a push service
 * that is not rebuilt: a message is delivered to the app by calling onMessageReceived on its
 * service, as the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
