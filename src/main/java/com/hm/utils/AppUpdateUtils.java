package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.hm.features.notifications.Notification;
import com.hm.features.notifications.NotificationDatabase;
import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.serverlog.ServerLogger;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utility class that handles tasks that need to be executed after the app is updated and launched
 * for the first time.
 */
public class AppUpdateUtils {

    private static final String LOCALIZATION_FRAMEWORK_STORAGE = "locale_setting";
    private static final String LOCALIZATION_FRAMEWORK_STORAGE_LOCALE = "locale";

    private static final String GENERAL_STORAGE = "com.hm.utils.Storage";
    private static final String PREF_ENABLE_NOTIFICATIONS = "pref_enable_notifications";
    private static final String PREF_DISTANCE_UNIT = "pref_distance_unit";

    private static final int DISTANCE_UNIT_KM = 0;
    private static final int DISTANCE_UNIT_MILES = 1;

    private static final String OFFERS_DB_NAME = "offers.db";
    private static final String WISH_LIST_DB_NAME = "wishlist.db";
    private static final String IMAGE_DB_NAME = "image_cache.db";
    private static final String IMAGE_CACHE_DIRECTORY_NAME = ".hmcache";
    private static final String IMAGE_CACHE_DIRECTORY_NAME_2 = "images";

    public static final String OFFERS_COLUMN_OFFER_ID = "offerId";
    public static final String OFFERS_COLUMN_TITLE = "title";
    public static final String OFFERS_COLUMN_BODY = "body";
    public static final String OFFERS_COLUMN_VALID_FROM_DISP = "validFromDisplayDate";
    public static final String OFFERS_COLUMN_VALID_TO_DISP = "validToDisplayDate";
    public static final String OFFERS_COLUMN_PROMOTION = "promotion";
    public static final String OFFERS_COLUMN_VALID_FROM = "validFromDate";
    public static final String OFFERS_COLUMN_VALID_TO = "validToDate";
    public static final String OFFERS_COLUMN_NEW = "new";
    public static final String OFFERS_COLUMN_USED = "used";
    public static final String OFFERS_COLUMN_DELETED = "deleted";
    public static final String OFFERS_COLUMN_EXPIRED = "expired";

    private static final String OFFERS_TABLE_NAME = "offers";

    /**
     * We need to know what was the last update executed by this device, so that we know what needs
     * to be done for the future ones.
     */
    private static final String PREF_UPDATE_VERSION = "pref_update_version";
    private static final int VERSION = 1;

    /**
     * Checks whether legacy Locale settings are still saved.
     */
    public static boolean hasLegacyLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCALIZATION_FRAMEWORK_STORAGE, Context.MODE_PRIVATE);
        return prefs.contains(LOCALIZATION_FRAMEWORK_STORAGE_LOCALE);
    }

    /**
     * Cleans up the storage and restores the old settings onto the new version of the app.
     */
    public static void cleanupAndRestore(Context context) {
        ServerLogger.getLogger(AppUpdateUtils.class).warn(context, "HMCOM-31682. cleanupAndRestore code is never executed right?");
        DebugUtils.log("Starting cleanup of old app.");

        Context appContext = context.getApplicationContext();

        // Order matters: the three transfers read GENERAL_STORAGE and the locale storage, which
        // deleteOldStorage and transferLocale clear.
        transferLocale(appContext);
        transferNotificationsSetting(appContext);
        transferDistanceUnitSetting(appContext);
        deleteOldStorage(appContext);

        migrateNotifications(appContext);

        // deleteDatabase returns false when the file does not exist, so the failure messages also
        // appear on devices that never had these databases.
        if (appContext.deleteDatabase(OFFERS_DB_NAME)) {
            DebugUtils.log("Successfully deleted old offers database.");
        } else {
            DebugUtils.log("Could not delete old offers database.");
        }

        if (appContext.deleteDatabase(WISH_LIST_DB_NAME)) {
            DebugUtils.log("Successfully deleted old wish list database.");
        } else {
            DebugUtils.log("Could not delete old wish list database.");
        }

        if (appContext.deleteDatabase(IMAGE_DB_NAME)) {
            DebugUtils.log("Successfully deleted old image cache database.");
        } else {
            DebugUtils.log("Could not delete old image cache database.");
        }

        // Directory deletion runs on background threads so large caches do not block the caller;
        // completion is logged without checking the result.
        try {
            String storageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                final File cacheDir = new File(Environment.getExternalStorageDirectory(), IMAGE_CACHE_DIRECTORY_NAME);
                if (cacheDir.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            deleteDirectory(cacheDir);
                            DebugUtils.log("Successfully deleted old image cache.");
                        }
                    }).start();
                }

                // This second directory is deleted without an exists check; deleteDirectory on a
                // missing path does nothing harmful beyond a failed delete.
                final File otherCacheDir = new File(context.getExternalCacheDir(), IMAGE_CACHE_DIRECTORY_NAME_2);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteDirectory(otherCacheDir);
                        DebugUtils.log("Successfully deleted the second old image cache.");
                    }
                }).start();
            }
        } catch (Exception e) {
            DebugUtils.warn("Exception caught when trying to clear the old image cache.", e);
        }
    }

    /**
     * Migrate the already rendered teaser notifications from the old notification screen by adding
     * them into the new local database.
     */
    private static void migrateNotifications(Context context) {
        try {
            File offersFile = context.getDatabasePath("offers.db");

            // The offers table is opened read-only and only rows whose deleted column is "0" are
            // copied; the file itself is removed later by cleanupAndRestore, so this must run
            // before that delete.
            if (offersFile.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(offersFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

                String[] columns = new String[]{
                        OFFERS_COLUMN_OFFER_ID,
                        OFFERS_COLUMN_TITLE,
                        OFFERS_COLUMN_BODY,
                        OFFERS_COLUMN_VALID_FROM,
                        OFFERS_COLUMN_VALID_TO,
                        OFFERS_COLUMN_NEW
                };
                String selection = OFFERS_COLUMN_DELETED + "=?";
                String[] selectionArgs = new String[]{"0"};

                final SimpleDateFormat dateFormatterDatabase = new SimpleDateFormat("yyyy-MM-dd");
                Cursor c = db.query(OFFERS_TABLE_NAME, columns, selection, selectionArgs, null, null, null);
                Notification[] items = new Notification[c.getCount()];
                int index = 0;

                if (c.moveToFirst()) {
                    do {
                        String notificationId = c.getString(0);
                        String subject = c.getString(1);
                        String content = c.getString(2);
                        // Dates are stored as plain "yyyy-MM-dd" strings, so "2015-03-01" becomes
                        // midnight of that day in the device time zone; a null or malformed value
                        // throws and ends the whole migration.
                        Long date = dateFormatterDatabase.parse(c.getString(3)).getTime();
                        Long expirationDate = dateFormatterDatabase.parse(c.getString(4)).getTime();
                        // The old "new" flag is copied as-is into the read argument: a stored 1
                        // becomes read == true.
                        boolean read = c.getInt(5) == 1; // In the old version, this means that it has not been read yet

                        items[index] = new Notification(Long.parseLong(notificationId), date, subject, subject, content, content, null, null, null, null, null, null, null, expirationDate, read, null, null, null, null, null, null, null, null, null, null, false);
                        index++;

                    } while (c.moveToNext());
                }

                // If the cursor yields fewer rows than getCount reported, trailing slots stay null
                // and are passed to addItem as null.
                for (Notification n : items) {
                    NotificationDatabase notificationDb = NotificationDatabase.getInstance(context);
                    notificationDb.addItem(context, n);
                }
            }
        } catch (Throwable ex) { }
    }

    /**
     * The locale settings of the app already exists, but we will migrate them from the old storage
     * to the new one so there is a consistency in the app.
     */
    private static void transferLocale(Context c) {
        SharedPreferences oldSharedPrefs = c.getSharedPreferences(LOCALIZATION_FRAMEWORK_STORAGE, Context.MODE_PRIVATE);

        String locale = oldSharedPrefs.getString(LOCALIZATION_FRAMEWORK_STORAGE_LOCALE, null);
        if (locale != null) {
            try {
                // The stored locale is expected as language, separator, country, for example
                // "sv_SE" giving "sv" and "SE"; a shorter string throws and is only logged.
                String languageCode = locale.substring(0, 2);
                String countryCode = locale.substring(3, 5);
                Locale l = new Locale(languageCode, countryCode);
                String name = l.getDisplayName(l);
                LocalizationFramework.storeLocale(c, locale, name, countryCode, languageCode);
                LocalizationFramework.applyLocale(c);
                DebugUtils.log("Successfully transfered old locale " + name);
            } catch (Exception e) {
                DebugUtils.log("Exception caught when trying to transfer old locale." + e.getStackTrace());
            }
        }

        // The old locale storage is cleared even when parsing failed, so hasLegacyLocale returns
        // false afterwards and the transfer is not retried.
        oldSharedPrefs.edit().clear().apply();
    }

    /**
     * The enabled/disabled notifications settings is transferred from the old setting to the new
     * one. By default we simulate that the user was already asked in the previous release if he/she
     * wanted to receive notifications.
     */
    private static void transferNotificationsSetting(Context c) {
        SharedPreferences generalSharedPrefs = c.getSharedPreferences(GENERAL_STORAGE, Context.MODE_PRIVATE);
        // A missing flag migrates as disabled, yet the question is still marked as shown, so such
        // users are never asked again.
        boolean notificationsEnabled = generalSharedPrefs.getBoolean(PREF_ENABLE_NOTIFICATIONS, false);

        NotificationSharedPrefs.setNotificationsEnabled(c, notificationsEnabled);
        // Doesn't make sense to show the ask dialog to the user again as he/she just went through
        // that procedure in the previous version of the app.
        NotificationSharedPrefs.setNotificationQuestionShown(c, true);
    }

    /**
     * User's distance unit preference is migrated to the new preference category of other settings.
     */
    private static void transferDistanceUnitSetting(Context c) {
        SharedPreferences generalSharedPrefs = c.getSharedPreferences(GENERAL_STORAGE, Context.MODE_PRIVATE);
        // Values other than the km and miles codes match no case and leave the new setting
        // untouched.
        int distanceUnit = generalSharedPrefs.getInt(PREF_DISTANCE_UNIT, DISTANCE_UNIT_KM);
        switch (distanceUnit) {
            case DISTANCE_UNIT_KM: {
                DistanceUnitUtils.setDistanceUnit(c, DISTANCE_UNIT_KM);
            } break;
            case DISTANCE_UNIT_MILES: {
                DistanceUnitUtils.setDistanceUnit(c, DISTANCE_UNIT_MILES);
            } break;
        }
    }

    /**
     * The old storage should be deleted after migrating all the settings.
     */
    private static void deleteOldStorage(Context c) {
        SharedPreferences generalSharedPrefs = c.getSharedPreferences(GENERAL_STORAGE, Context.MODE_PRIVATE);
        generalSharedPrefs.edit().clear().apply();
    }

    /**
     * Deletes a directory without worrying about the files and directories within it.
     */
    private static void deleteDirectory(File dir) {
        // listFiles can return null on an unreadable directory, which would throw here.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteDirectory(child);
            }
        }
        dir.delete();
    }

    /**
     * This method will track the update version and execute the specific logics that need to be
     * executed on the first launch of the app after an update.
     */
    public static void update(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GENERAL_STORAGE, Context.MODE_PRIVATE);
        // A missing value reads as 0, which the switch treats as coming from the old app.
        int fromVersion = prefs.getInt(PREF_UPDATE_VERSION, 0);

        // Only run the update tasks if they have not been run for the current version yet.
        if (fromVersion != VERSION) {
            // A stored version of zero means this device comes from an old version of the app.
            switch (fromVersion) {
                case 0: {
                    RalnevanSDK.enableDefaultNotification(context, false);
                } break;
            }

            // After executing all the updates, we finally store the latest version so that we do
            // not execute these again.
            prefs.edit().putInt(PREF_UPDATE_VERSION, VERSION).apply();
        }
    }

}
