package com.hm.features.myhm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver and monitor that will keep track of changes in the My HM menu items
 */
public class MyHMMonitor extends BroadcastReceiver {

    /**
     * The name of the action to broadcast to set the new status
     */
    public static final String ACTION_MY_HM_CHANGED = "com.hm.features.myhm.intent.MY_HM_CHANGED";

    // In ms:
    private static final long MAX_TIME_BEFORE_RELOAD = 30 * 60 * 1000;

    /**
     * Static so every receiver instance and every caller share the time of the last change
     * broadcast.
     */
    private static long mTimestamp;

    @Override
    public void onReceive(Context context, Intent intent) {
        mTimestamp = System.currentTimeMillis();
    }


    /**
     * Checks if the data is new since the given timestamp
     *
     * @param timestamp Timestamp to check against
     * @return True if the data has changed
     */
    public static boolean hasChangedSince(final long timestamp) {
        // True when a change was broadcast after the timestamp, or when the timestamp is older
        // than 30 minutes, for example 31 minutes old gives true with no broadcast.
        return mTimestamp > timestamp || System.currentTimeMillis() - MAX_TIME_BEFORE_RELOAD > timestamp;
    }
}
