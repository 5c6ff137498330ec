package com.hm.features.transition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.hm.R;
import com.hm.app.HMProperties;

public class TransitionUtils {

    /**
     * Checks if the given app is installed on the device.
     * @param appPackage package name of the app you're looking for
     */
    public static boolean isAppInstalled(Context context, String appPackage) {
        // Asking for package info throws NameNotFoundException when the package is absent. That
        // exception is the only signal used to tell if an app is installed.
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Opens app with given package name
     * @param appPackage package name of the app to start
     */
    public static void openApp(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // then nothing happens.
        Intent intent = pm.getLaunchIntentForPackage(appPackage);

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static boolean isTransitionEnabled(Context context) {
        // Returns true only when the property is "true", ignoring case. A missing or other value
        // means disabled.
        return Boolean.parseBoolean(HMProperties.getProperty(context,
                context.getString(R.string.property_transition_enabled)));
    }

    public static void openTransitionScreen(Activity activity) {
        Intent intent = new Intent(activity, TransitionActivity.class);
        // REORDER_TO_FRONT brings an existing transition screen forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

}
