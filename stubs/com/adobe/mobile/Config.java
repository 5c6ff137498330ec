// Stand-in for Adobe Mobile's Config (analytics SDK, not served by any registry): keeps the
// settings it was given and whether lifecycle data is being collected.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    private static Context sContext;
    private static MobilePrivacyStatus sPrivacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
    private static boolean sDebugLogging;
    private static String sPushIdentifier;
    private static Activity sLifecycleActivity;

    private Config() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        sPrivacyStatus = status;
    }

    public static MobilePrivacyStatus getPrivacyStatus() {
        return sPrivacyStatus;
    }

    public static void setDebugLogging(Boolean debugLogging) {
        sDebugLogging = debugLogging != null && debugLogging;
    }

    public static Boolean getDebugLogging() {
        return sDebugLogging;
    }

    public static void setPushIdentifier(String registrationId) {
        sPushIdentifier = registrationId;
    }

    public static String getPushIdentifier() {
        return sPushIdentifier;
    }

    public static void collectLifecycleData(Activity activity) {
        // This stub only keeps the activity, whereas the Adobe SDK would start or resume a
        // lifecycle session and report launches.
        sLifecycleActivity = activity;
    }

    public static void pauseCollectingLifecycleData() {
        sLifecycleActivity = null;
    }

    /** The activity whose lifecycle is being collected, or null while paused. */
    public static Activity lifecycleActivity() {
        return sLifecycleActivity;
    }
}
