package com.hm.features.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Utility class to provide easy access to shared preferences that are used by the push notification feature.
 */
public class NotificationSharedPrefs {

    /**
     * This key records whether the question was shown, despite the "show" in its name.
     */
    private static final String PREF_NOTIFICATIONS_SHOW_QUESTION = "pref_notification_show_question";
    private static final String PREF_NOTIFICATIONS_ENABLED = "pref_notifications_enable";

    private static final boolean NOTIFICATIONS_SHOWN_QUESTION_DEFAULT = false;
    /**
     * Off until the user opts in explicitly.
     */
    private static final boolean NOTIFICATIONS_ENABLED_DEFAULT = false;

    /**
     * @param context The context
     * @return Whether the push notification question dialog was shown to the user.
     */
    public static boolean wasNotificationQuestionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_NOTIFICATIONS_SHOW_QUESTION, NOTIFICATIONS_SHOWN_QUESTION_DEFAULT);
    }

    /**
     * Set the shown flag for the push notification question dialog.
     *
     * @param context The context
     * @param shown True if it was shown yet, false if not.
     */
    public static void setNotificationQuestionShown(Context context, boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_NOTIFICATIONS_SHOW_QUESTION, shown)
                .apply();
    }

    /**
     * Check if a user has enabled notifications
     *
     * @param context the context
     * @return true if notifications are enabled, false otherwise.
     */
    public static boolean areNotificationsEnabled(Context context) {
        // The stored preference is read only when this check passes, so both must be true for the
        // result to be true.
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (enabled) {
            enabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(PREF_NOTIFICATIONS_ENABLED, NOTIFICATIONS_ENABLED_DEFAULT);
        }
        return enabled;
    }

    /**
     * Set a preference if a user enabled notifications.
     *
     * @param context the context
     * @param enabled true if notifications are enabled, false otherwise.
     */
    public static void setNotificationsEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_NOTIFICATIONS_ENABLED, enabled)
                .apply();
    }

    /**
     * Returns a string which describes the push acceptance status.
     *
     * INITIAL -> Notifications are allowed on a system level, but no choice was stored in the app settings yet.
     * NO      -> The user has disabled notifications on a system level.
     * NO      -> The user has disabled notifications within the app settings.
     * YES     -> The user has enabled notifications within the app settings.
     *
     * @param context - The context.
     * @return a string describing the push status.
     */
    public static String getPushAcceptStatus(Context context) {
        // INITIAL is returned only when the system-level check passes and no choice has ever been
        // stored.
        String status = "INITIAL";

        boolean systemEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (systemEnabled) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // contains() separates "never set" from "set to false". getBoolean alone would report
            // both as false.
            if (preferences.contains(PREF_NOTIFICATIONS_ENABLED)) {
                status = areNotificationsEnabled(context) ? "YES" : "NO";
            }
        } else {
            status = "NO";
        }

        return status;
    }
}
