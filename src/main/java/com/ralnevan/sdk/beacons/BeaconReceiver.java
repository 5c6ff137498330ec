/*
 * Starts BeaconService on any intent it receives and logs the intent's action. It does not check
 * which action arrived, so every broadcast routed to it triggers a start.
 */
package com.ralnevan.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.util.Logger;

public class BeaconReceiver extends BroadcastReceiver {
    protected static final String TAG = BeaconReceiver.class.getName();

    /*
     * Starts the beacon service whenever a restart intent is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "Received restart intent: " + intent.getAction());
        Intent beaconIntent = new Intent(context, BeaconService.class);
        context.startService(beaconIntent);

    }

}
