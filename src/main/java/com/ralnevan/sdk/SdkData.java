/*
 * Provides static getters and setters for SDK state kept under fixed keys through the inherited
 * Preferences helpers. Each getter supplies its own default when nothing has been stored. Those
 * defaults carry meaning for callers: DeliveryChannel treats the empty registration id as first
 * registration and checks the notification flags, which default to true. The class also holds the
 * SDK version string, the default location and metrics intervals, and the server URL constants
 * that Endpoint combines.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SdkData extends Preferences {

	public static final boolean LOGGING = true;
	public static final boolean LOGGING_TO_FILE = true;
	/**
	 * 15 * 1000 * 60 = 900000 ms, that is 15 minutes.
	 */
	public static final long DEFAULT_LOC_INTERVAL = 15 * 1000 * 60;
	/**
	 * 5 * 1000 * 60 = 300000 ms, that is 5 minutes.
	 */
	public static final long DEFAULT_LOC_TIMEOUT = 5 * 1000 * 60;
	public static final int INTERNAL_ERROR_1001 = 1001;
	public static final int INTERNAL_ERROR_1002 = 1002;

	/**
	 * Endpoint copies the base fields when one of its setters runs and appends the path constants
	 * to them. The TWO_PLUS fields are not final, but reassigning them later does not change a
	 * base Endpoint has already copied.
	 */
	public static class url {
		public static final String SERVER_URL = "https://sdk.api.ralnevan.com";
		public static final String EU_SERVER_URL = "https://euapi.ralnevan.com";
		public static final String REGISTRATION_URL = "/2.0/users/register";
		public static final String UPDATE_URL = "/2.0/users/";
		public static final String LOCATION_URL = "/2.0/location/";
		public static final String METRICS_URL = "/2.0/metrics/user/";
		public static final String TAGGING_URL = "/2.0/tags/";
		public static final String RICH_NOTIFICATION_DETAILS_URL = "/2.0/rn/";
		public static String TWO_PLUS_BASE_URL = "https://api.ibm.ralnevan.com/service/2.5";
		public static String QA_TWO_PLUS_BASE_URL = "http://qaapi.ibm.ralnevan.com/service/2.5";
		public static String EU_TWO_PLUS_BASE_URL = "https://euapi.ralnevan.com/service/2.5";
		// Different environments
		public static final String QA_SERVER_URL = "http://qasdk.api.ralnevan.com";
	}

	/**
	 * DeliveryChannel stores this value as the registered SDK version during initialisation; it is
	 * also the default for getLastUpdatedSDKVer.
	 */
	public static final String SDK_VERSION_NAME = "2.6.0";

	private static final String APP_OPENED = "APP_OPENED";
	private static final String OLD_APPKEY_FOR_TAGS = "OldAppKeyForTags";
	private static final String OLD_XID_FOR_TAGS = "OldXIDForTags";
	/**
	 * 20 * 1000 * 60 = 1200000 ms, that is 20 minutes, returned by getMetricsInterval.
	 */
	private static final long DEFAULT_METRICS_INTERVAL = 20 * 1000 * 60;
	private static final String LOC_REPEATING_UPDATE = "locRepeatingUpdate";
	private static final String SENDER_ID = "SENDER_ID";
	private static final String REGISTERED_SDK_VER = "registeredSdkVer";
	private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
	private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
	private static final String APP_KEY = "APP_KEY";
	/**
	 * Unlike the other keys this field is not final, so reassigning it changes the key that
	 * getOldAppKey and setOldAppKey use.
	 */
	private static String OLD_APP_KEY = "oldAppKey";
	private static final String XID = "xid";
	private static final String REGISTERATION_ID = "REGISTERATION_ID";
	private static final String NOTIF_ICON = "NOTIF_ICON";
	private static final String ENABLE_NOTIF = "ENABLE_NOTIF";
	private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
	private static final String CURRENT_REGIONS = "currentRegions";
	private static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";
	private static final String LOCATION_TIMEOUT = "LOCATION_TIMEOUT";
	private static final String GEOFENCING_ENABLED = "geofencingEnabled";
	private static final String IBEACON_UUID_PREF = "IBEACON_UUID";

	public static void enableDefaultNotification(Context context, boolean isEnable) {
		setBoolean(context, ENABLE_SDK_DEF_NOTIF, isEnable);
	}

	public static void enableLocRepetitiveUpdate(boolean autoUpdate, Context context) {
		setBoolean(context, LOC_REPEATING_UPDATE, autoUpdate);
	}

	public static void enableNotification(Context context, boolean isEnable) {
		setBoolean(context, ENABLE_NOTIF, isEnable);
	}

	/**
	 * @return AppId assigned by Ralnevan
	 */
	public static String getAppKey(Context context) {
		// Defaults to an empty string rather than null, so string concatenation into URLs yields
		// an empty value.
		return getString(context, APP_KEY, "");
	}

	public static String getCurrentRegions(Context context) {
		return getString(context, CURRENT_REGIONS, null);
	}

	/**
	 * @param context
	 * @return DeviceId of the phone
	 */
	public static String getDeviceId(Context context) {
		// Read from the system secure settings on each call and never stored here.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIBeaconUUID(Context context) {
		// Returns the literal "UUID" when no value has been stored.
		return getString(context, IBEACON_UUID_PREF , "UUID");
	}
	
	/**
	 * @param context
	 * @return os version of the last update
	 */
	public static int getLastUpdatedOSVer(Context context) {
		// Defaults to the running SDK_INT, so before any write the stored value equals the current
		// OS version.
		return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
	}

	/**
	 * @param context
	 * @return sdk version of the last updated
	 */
	public static String getLastUpdatedSDKVer(Context context) {
		// Defaults to SDK_VERSION_NAME, so before any write the stored value equals the running
		// SDK version.
		return getString(context, LAST_UPDATED_SDK_VER, SDK_VERSION_NAME);
	}

	/**
	 * Returns the location interval set by the user otherwise returns default
	 * loc interval in milliseconds
	 * 
	 * @param context
	 * @return
	 */
	public static long getLocationInterval(Context context) {
		return getLong(context, LOCATION_INTERVAL, DEFAULT_LOC_INTERVAL);
	}

	public static long getLocationTimeOut(Context context) {
		return getLong(context, LOCATION_TIMEOUT, DEFAULT_LOC_TIMEOUT);
	}

	/**
	 * Returns metrics interval
	 * 
	 * @return
	 */
	public static final long getMetricsInterval() {
		return DEFAULT_METRICS_INTERVAL;
	}

	/**
	 * @param context
	 * @return Notification small icon
	 * @Deprecated
	 */
	@Deprecated
	public static int getNotifIcon(Context context) {
		// Defaults to the platform's generic app icon.
		return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
	}

	public static String getOldAppKey(Context context) {
		return getString(context, OLD_APP_KEY, null);
	}

	public static String getOldAppKeyForTags(Context context) {
		return getString(context, OLD_APPKEY_FOR_TAGS, null);
	}

	/**
	 * @return old Key form which tags has been send to Ralnevan servers
	 */
	public static String getOldXIDForTags(Context context) {
		return getString(context, OLD_XID_FOR_TAGS, null);
	}

	/**
	 * @param context
	 * @return SDK version of the registeration
	 */
	public static String getRegisteredSdkVer(Context context) {
		return getString(context, REGISTERED_SDK_VER, null);
	}

	/**
	 * @param context
	 * @return RegisterationId provided by Google C2DM servers
	 */
	public static String getRegistrationId(Context context) {
		// Defaults to an empty string, which DeliveryChannel.handleOnRegisterationEvent treats the
		// same as null, as a first registration.
		return getString(context, REGISTERATION_ID, "");
	}

	/**
	 * @return Sender id used for push registration
	 */
	public static String getSenderId(Context context) {
		return getString(context, SENDER_ID, "");
	}

	/**
	 * @param context
	 * @return Xid provided by Ralnevan servers
	 */
	public static String getXid(Context context) {
		// Defaults to null; getUserRNUrl concatenates it into the rich notification URL.
		return getString(context, XID, null);
	}

	public static boolean isAppOpenFirstTime(Context cntxt) {
		// Stays true until setAppOpenFirstTime stores false.
		return getBoolean(cntxt, APP_OPENED, true);
	}

	/**
	 * Is default notification allowed
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDefaultNotificationEnabled(Context context) {
		// Defaults to true; DeliveryChannel shows its built-in notification only while this holds.
		return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
	}

	public static boolean isGeofencingEnabled(Context context) {
		return getBoolean(context, GEOFENCING_ENABLED, false);
	}

	/**
	 * Is receiving notification allowed
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNotificationEnabled(Context context) {
		// Defaults to true; when false, DeliveryChannel.handleReceivedMassages returns before
		// broadcasting or showing anything.
		return getBoolean(context, ENABLE_NOTIF, true);
	}

	public static boolean isRepetitiveLocUpdateEnabled(Context context) {
		return getBoolean(context, LOC_REPEATING_UPDATE, false);
	}

	public static void setAppKey(Context context, String appKey) {
		setString(context, APP_KEY, appKey);
	}

	public static void setAppOpenFirstTime(Context cntxt, boolean isFirstTime) {
		setBoolean(cntxt, APP_OPENED, isFirstTime);
	}

	public static void setCurrentRegions(Context context, String currentRegions) {
		setString(context, CURRENT_REGIONS, currentRegions);
	}

	public static void setGeofencingEnabled(Context context, boolean isEnabled) {
		setBoolean(context, GEOFENCING_ENABLED, isEnabled);
	}

	public static void setIBeaconUUID(Context context, String UUID) {
		setString(context, IBEACON_UUID_PREF, UUID);		
	}
		

	/**
	 * @param context
	 * @param lastupdatedOSVer
	 */
	public static void setLastUpdatedOSVer(Context context, int lastupdatedOSVer) {
		setInt(context, LAST_UPDATED_OS_VER, lastupdatedOSVer);
	}

	/**
	 * @param context
	 * @param lastUpdatedSDKVer
	 */
	public static void setLastUpdatedSDKVer(Context context, String lastUpdatedSDKVer) {
		setString(context, LAST_UPDATED_SDK_VER, lastUpdatedSDKVer);
	}

	/**
	 * Sets location update interval
	 * 
	 * @param mins
	 * @param cntxt
	 */
	public static void setLocationInterval(long mins, Context cntxt) {
		// The value is stored unchanged under LOCATION_INTERVAL with no unit conversion and
		// replaces the millisecond default that getLocationInterval returns.
		setLong(cntxt, LOCATION_INTERVAL, mins);
	}

	public static void setLocationTimeOut(long mins, Context cntxt) {
		setLong(cntxt, LOCATION_TIMEOUT, mins);
	}

	/**
	 * This method set notification icon
	 * 
	 * @param notifIcon
	 * @param context
	 * @Deprecated
	 */
	@Deprecated
	public static void setNotifIcon(int notifIcon, Context context) {
		setInt(context, NOTIF_ICON, notifIcon);
	}

	public static void setOldAppKey(Context context, String oldAppKey) {
		setString(context, OLD_APP_KEY, oldAppKey);
	}

	public static void setOldAppKeyForTags(Context context, String oldAppKeyForTags) {
		setString(context, OLD_APPKEY_FOR_TAGS, oldAppKeyForTags);
	}

	public static void setOldXIDForTags(Context context, String oldXIDForTags) {
		setString(context, OLD_XID_FOR_TAGS, oldXIDForTags);
	}

	/**
	 * @param context
	 * @param registeredSdkVer
	 */
	public static void setRegisteredSdkVer(Context context, String registeredSdkVer) {
		setString(context, REGISTERED_SDK_VER, registeredSdkVer);
	}

	public static void setRegistrationId(Context context, String registrationId) {
		// DeliveryChannel writes the push registration id here before it queues the follow-up
		// registration or update.
		setString(context, REGISTERATION_ID, registrationId);
	}

	public static void setSenderId(Context context, String senderId) {
		setString(context, SENDER_ID, senderId);
	}

	public static void setXid(Context context, String xid) {
		setString(context, XID, xid);
	}

}
