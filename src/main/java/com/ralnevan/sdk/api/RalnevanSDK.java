package com.ralnevan.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkManifestVerifier;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.alarm.MetricsIntentService;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.alarm.TagIntentService;
import com.ralnevan.sdk.beacons.BeaconService;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.util.RalnevanProperties;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * {@code RalnevanSDK} is responsible for managing components of Ralnevan Handler which interacts
 * with Ralnevan Server, SDK Database and retry queues.
 * <p>
 * The final class with private constructor, which means RalnevanSDK cannot be sub classed.
 * All of it's methods are static.
 * </p>
 */
public final class RalnevanSDK {
    private static final String TAG = "RalnevanSDK";
    private static final String App_LAST_OPEN = "appLastOpen";

    private RalnevanSDK() {
    }

    /**
     * Adds a metric on a background thread.
     *
     * @param ctx    The current context
     * @param key    Name of metric
     * @param params Value of the metric
     */
    public static void addMetric(final Context ctx,
                          final MetricAction key, final String params) {
        // The metric is stored on a new thread, so the call returns before the metric is written.
        Thread metricsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RalnevanMetricsManager.addMetric(ctx, key, params);
            }
        });
        metricsThread.start();
    }

    /**
     * Responsible for managing tag.
     *
     * @param context {@code Context}
     * @param tagName Name of tag
     */
    public static void addTag(final Context context, final String tagName) {
        // Below FROYO the tag is dropped without notice: no thread starts and nothing is queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Thread addTagThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> messageData = new HashMap<String, String>();
                    messageData.put("tag", tagName);
                    messageData.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.ADD_TAG.name());
                    TagQueueManger tagQueueManger = new TagQueueManger(context);
                    tagQueueManger.add(new TagIntentService(), messageData);
                }
            });
            addTagThread.start();
        }
    }

    /**
     * Responsible for managing AppKey.
     *
     * @param context {@code Context}
     * @param taskKey Name of key
     * @param param   String of parameters
     * @return always null
     */
    public static Object addTask(final Context context, String taskKey, final Object param) {
        // Only "UPDATE_APPKEY" is handled; any other key does nothing. The current key is saved as
        // the old key before being replaced, and the update registration is queued after both
        // writes. param must be a String, or the cast fails on the worker thread.
        if (taskKey.equals("UPDATE_APPKEY")) {
            Thread addTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SdkData.setOldAppKey(context, SdkData.getAppKey(context));
                    SdkData.setAppKey(context, (String) param);
                    HashMap<String, String> messageData = new HashMap<String, String>();
                    messageData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());
                    RegistrationQueueManger queueManager = new RegistrationQueueManger(context);
                    queueManager.add(new RegistrationIntentService(), messageData);
                }
            });
            addTaskThread.start();
        }
        return null;
    }

    /**
     * Disables the notifications.
     * <p>
     *  Note : the metric is only recorded if the device is registered
     * </p>
     *
     * @param ctx {@code Context}
     */
    public static void disableNotification(final Context ctx) {

        Thread disableNotificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The metric is recorded only for a registered device whose notifications were
                // enabled, but the flag is cleared in every case.
                if (getXidKey(ctx) != null) {// Has device registered
                    if (isNotificationEnabled(ctx)) {
                        RalnevanMetricsManager.addMetric(ctx, MetricAction.OS_NOTIF_DISABLED, ISO8601.toString(new Date()));
                    }
                }
                SdkData.enableNotification(ctx, false);

            }
        });
        disableNotificationThread.start();
    }

    /**
     * Enables default notifications. Calling this function will help the Ralnevan SDK
     * to display all the common fields like app Icon, title, message etc.
     *
     * @param ctx       {@code Context}
     * @param isEnabled flag which indicates true/false
     */
    @SuppressWarnings("static-access")
    public static void enableDefaultNotification(Context ctx, boolean isEnabled) {
        SdkData.enableDefaultNotification(ctx, isEnabled);
    }

    /**
     * Enables notifications.
     * <p>
     * Note : only takes effect if the device is registered and notifications are disabled.
     * </p>
     *
     * @param ctx {@code Context}
     */
    public static void enableNotification(final Context ctx) {

        Thread enableNotificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On an unregistered device, or when notifications are already on, nothing is
                // written.
                if (getXidKey(ctx) != null) {// Has device registered
                    if (!isNotificationEnabled(ctx)) {
                        RalnevanMetricsManager.addMetric(ctx,
                                MetricAction.OS_NOTIF_ENABLED, ISO8601.toString(new Date()));
                        SdkData.enableNotification(ctx, true);
                    }
                }
            }
        });
        enableNotificationThread.start();
    }

    public static String getAppKey(Context context) {
        return SdkData.getAppKey(context);
    }

    /**
     * If no value is stored, the default is the epoch (time 0), so the first run counts as more
     * than 15 minutes since the last open. A stored value that fails to parse gives null, which
     * skips the app-open step in start.
     */
    private static Calendar getAppLastOpen(Context context) {
        Calendar result = null;
        try {
            result = ISO8601.toCalendar(Preferences.getString(context, App_LAST_OPEN, ISO8601.toString(new Date(0))));
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * @param context
     * @return Notification icon which is displayed in the notification bar.
     * @deprecated Replace by {@link com.ralnevan.sdk.api.NotificationsPreference#getIcon(Context)}
     */
    @Deprecated
    public static int getNotifIcon(Context context) {
        return NotificationsPreference.getIcon(context);
    }

    public static String getOldC2dmXID(Context ctx) {
        return SdkData.getOldXIDForTags(ctx);
    }

    public static String getRegistrationId(Context ctx) {
        return SdkData.getRegistrationId(ctx);
    }

    public static String getSdkVerNumber() {
        return "2.6.0";
    }

    public static String getXidKey(Context ctx) {
        return SdkData.getXid(ctx);
    }

    /**
     * Represents whether default notifications are enabled or not.
     *
     * @return true/false
     */
    public static boolean isDefaultNotificationsEnabled(Context ctx) {
        return SdkData.isDefaultNotificationEnabled(ctx);
    }


    /**
     * Checks if notification is enabled.
     *
     * @param ctx {@code Context}
     * @return TRUE if notification is enabled else FALSE.
     */
    public static boolean isNotificationEnabled(Context ctx) {
        return SdkData.isNotificationEnabled(ctx);
    }

    private static void setAppLastOpen(Context context, Calendar time) {
        Preferences.setString(context, App_LAST_OPEN, ISO8601.toString(time));
    }

    /**
     * Sets the icon displayed for notifications in the notification bar.
     *
     * @param ctx  {@code Context}
     * @param icon notification icon
     * @deprecated Replace by {@link com.ralnevan.sdk.api.NotificationsPreference#setIcon(Context, int)}
     */
    @Deprecated
    public static void setNotificationIcon(int icon, Context ctx) {
        NotificationsPreference.setIcon(ctx, icon);
    }

    /**
     * Starts Ralnevan SDK using the settings from the properties file.
     *
     * @param ctx {@code Context}
     */
    public static void start(Context ctx) {
        RalnevanSDK.start(ctx, null, null, true);
    }

    /**
     * Starts Ralnevan SDK with the given application key and sender id.
     *
     * @param ctx      {@code Context}
     * @param appkey   Ralnevan application key
     * @param senderid Google project ID
     */
    public static void start(Context ctx, String appkey, String senderid) {
        RalnevanSDK.start(ctx, appkey, senderid, false);
    }

    private static void start(final Context context, final String applicationKey, final String senderId, final boolean isLoadPropertiesFile) {
        Thread startThread = new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                // Locking on the class makes overlapping start calls run their setup one after
                // another instead of interleaving.
                synchronized (RalnevanSDK.class) {

                    SdkManifestVerifier.verifyManifest(context);
                    RalnevanProperties xProperties = null;
                    // Only start(ctx) reaches the properties-file branch. The other overload
                    // builds properties from its arguments.
                    if (isLoadPropertiesFile) {
                        xProperties = RalnevanProperties.load(context);
                        Logger.i(TAG, "------- Load file and gcm is " + xProperties.isEnableGcm());
                    } else {
                        xProperties = new RalnevanProperties(applicationKey, senderId);
                        Logger.i(TAG, "------- create prop and gcm is " + xProperties.isEnableGcm());
                    }

                    // The first-open flag is cleared before components are initialised.
                    if (SdkData.isAppOpenFirstTime(context)) {
                        SdkData.setAppOpenFirstTime(context, false);
                        DeliveryChannel.initialiseComponents(context, xProperties);
                    } else {
                        if (SdkData.getRegisteredSdkVer(context) == null) { // no registered SDK version yet: upgrade from C2DM
                            Logger.i(TAG, "Upgrade....");
                            RalnevanSDK.upgradeFromC2dmToGcm(context, applicationKey, senderId, xProperties);
                        }
                        RalnevanSDK.updateRegistrationData(context);
                    }

                    // The gap threshold is 15 * 60 * 1000 = 900000 ms. An open 14 minutes after
                    // the last recorded one adds no APP_OPENED metric and keeps the old timestamp.
                    Calendar lastTime = RalnevanSDK.getAppLastOpen(context);
                    Calendar timeNow = Calendar.getInstance();
                    // last time was more than 15 minutes ago.
                    if (lastTime != null && (timeNow.getTimeInMillis() - lastTime.getTimeInMillis()) > (15 * 60 * 1000)) {
                        RalnevanSDK.setAppLastOpen(context, timeNow);
                        RalnevanMetricsManager.addMetric(context,
                                MetricAction.APP_OPENED, ISO8601.toString(timeNow));
                        // skip ensureAlive() when the app is opened for the first time
                        if (!SdkData.isAppOpenFirstTime(context)) {
                            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                            alarmScheduler.ensureAlive(false);
                        }
                    }
                }
            }
        });
        startThread.start();
    }

    /**
     * Stores the ralnevan uuid and (re)starts the beacon service.
     *
     * @param ralnevanUUID The ralnevan uuid to be used in connection to the beacons
     * @param context the application context used by the caller
     */
    public static void startIBeacon(Context context, String ralnevanUUID) {
        SdkData.setIBeaconUUID(context, ralnevanUUID);
        // Restart the iBeacon service
        Intent beaconIntent = new Intent(context, BeaconService.class);
        // Stopping before starting replaces any running instance, so the service starts again
        // after the new UUID is stored.
        context.stopService(beaconIntent);
        context.startService(beaconIntent);
    }
    /**
     * Stops iBeacon monitoring with specific ralnevan uuid that was set in
     * startIBeacon interface
     *
     * @param context the application context used by the caller
     */
    public static void stopIBeacon(Context context) {
        // The literal "UUID" is stored in place of the previous UUID.
        SdkData.setIBeaconUUID(context, "UUID");
        // Stop the iBeacon service
        Intent beaconIntent = new Intent(context, BeaconService.class);
        context.stopService(beaconIntent);
    }

    /**
     * Removes the tag
     *
     * @param context {@code Context}
     * @param tagName
     */
    public static void unTag(final Context context, final String tagName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Thread unTagThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> messageData = new HashMap<String, String>();
                    messageData.put("tag", tagName);
                    messageData.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.UNTAG.name());
                    TagQueueManger tagQueueManger = new TagQueueManger(context);
                    tagQueueManger.add(new TagIntentService(), messageData);
                }
            });
            unTagThread.start();
        }
    }

    /**
     * Updates android version and Ralnevan SDK version to Ralnevan Server.
     *
     * @param context {@code Context}
     */
    public static void updateRegistrationData(Context context) {
        // An update is queued only for a registered device whose stored OS level or SDK version
        // differs from the current ones.
        if (SdkData.getXid(context) != null
                && (
                SdkData.getLastUpdatedOSVer(context) != android.os.Build.VERSION.SDK_INT
                        || !SdkData.getLastUpdatedSDKVer(context).equals("2.6.0"))) {

            Logger.i(TAG, "Update OS and SDK version.");
            final HashMap<String, String> messageData = new HashMap<String, String>();
            messageData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());
            RegistrationQueueManger queueManager = new RegistrationQueueManger(context);
            queueManager.add(new RegistrationIntentService(), messageData);
            // record the versions so the update is not queued again
            SdkData.setLastUpdatedOSVer(context, android.os.Build.VERSION.SDK_INT);
            SdkData.setLastUpdatedSDKVer(context, "2.6.0");
        }
    }

    private static void upgradeFromC2dmToGcm(Context context, String appkey,
                                             String senderId, RalnevanProperties tempProp) {
        // Alarms are cancelled first so no queued job runs while the queues are cleared. A failure
        // while clearing is logged and ignored, so the remaining steps still run.
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(context, new LocationIntentService());
        scheduler.cancel(context, new MetricsIntentService());
        scheduler.cancel(context, new TagIntentService());
        scheduler.cancel(context, new RegistrationIntentService());

        try {
            RegistrationQueueManger queueManager = new RegistrationQueueManger(context);
            queueManager.clearQueue();
            RalnevanMetricsManager.removeAllMetrics(context);
            TagQueueManger tagQueueManger = new TagQueueManger(context);
            tagQueueManger.clearQueue();
        } catch (Exception e) {
            Logger.e(TAG, "Error while removing data from the queue.");
        }
        // The old app key and XID are kept for tags before the current values are blanked.
        SdkData.setOldAppKeyForTags(context, SdkData.getAppKey(context));
        SdkData.setOldXIDForTags(context, SdkData.getXid(context));

        SdkData.setAppKey(context, "");
        SdkData.setSenderId(context, "");
        SdkData.setXid(context, "");
        SdkData.setRegistrationId(context, "");
        DeliveryChannel.initialiseComponents(context, tempProp);
    }
}
