/*
 * Stand-in for Firebase's token refresh service (com.google.firebase.iid): a plain service whose
 * onTokenRefresh the app overrides; a test starts it and calls onTokenRefresh as a refresh would.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
