package com.hm.features.myhm.pendingorders.details;

/**
 * Token used to prevent double taps and errors on the PendingOrderDetails Screen.
 */
public class TouchLockToken {

    /**
     * Starts false, so taps are ignored until the fragment's onResume enables it.
     */
    private static boolean sEnabled;

    protected static synchronized void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    protected static synchronized boolean isEnabled() {
        return sEnabled;
    }
}
