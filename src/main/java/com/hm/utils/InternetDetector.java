/*
 * Asks the ConnectivityManager for the active network and reports whether it is connected or
 * connecting, which doesn't prove that a server can be reached.
 */
package com.hm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class InternetDetector {

    private InternetDetector() {
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isInternetEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service is treated as no connection.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
