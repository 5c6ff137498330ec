package com.ralnevan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.ralnevan.sdk.Constants.Feedback;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.c2dm.C2DMessaging;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.util.Logger.LogEvent;
import com.ralnevan.sdk.util.RalnevanProperties;

import java.util.HashMap;

/**
 * Chooses between ADM and GCM push delivery and handles their registration and incoming messages.
 */
public class DeliveryChannel {
	private static final String TAG = "DeliveryChannel";

	/**
	 * Broadcast feedback messages to the user.
	 * 
	 * @param feedbackKey
	 *            The feedback intent action.
	 * @param extras
	 *            Extra information for feedback.
	 * @param errorID
	 *            Error message if an error has occurred.
	 */
	public static void broadcastFeedback(Context context, final String feedbackKey, Bundle extras, String errorID) {
		// Restricting the broadcast to this app's package keeps feedback from reaching other apps.
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(Feedback.BROADCAST_INTENT);
		intent.putExtra(Feedback.BROADCAST_KEY, feedbackKey);
		intent.putExtra(Feedback.BUNDLE_EXTRAS, extras);
		intent.putExtra(Feedback.ERROR_ID_EXTRA, errorID);

		context.sendBroadcast(intent);
	}

	/**
	 * Returns the delivery channel type either GCM or ADM
	 * 
	 * @return
	 */
	public static String getChannelType() {
		// Decided only by whether the ADM class is on the classpath, not by the enable flags in
		// the properties.
		if (isADMAvailable()) {
			return "ADM";
		} else {
			return "GCM";
		}
	}

	private static void initialiseADM(Context context, RalnevanProperties ralnevanProperties) {
		boolean enableADM = ralnevanProperties.isEnableAdm();
		if (!enableADM) {
			Logger.i(TAG, "adm is not enavled");
		} else {
			String admAppKey = ralnevanProperties.getAdmAppKey();

			// A missing key is a setup error, so it fails fast instead of registering without one.
			if (admAppKey == null) {
				throw new IllegalArgumentException("Properties file doesn't contain ADM AppKey. If you don't want to support ADM add support.adm=false to ralnevan.properties");
			} else {
				SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);
				SdkData.setAppKey(context, admAppKey);

				HashMap<String, String> queueData = new HashMap<String, String>();
				// ADM uses the C2DM registration type as well, so the same queue path serves both
				// channels.
				queueData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.C2DM_REGISTRATION.name());

				RegistrationQueueManger registrationQueueManger = new RegistrationQueueManger(context);
				registrationQueueManger.add(new RegistrationIntentService(), queueData);

			}

		}
	}

	/**
	 * Initialising all global properties / variables supplied within the
	 * ralnevan.properties file of a project. Here we are also registering the
	 * application with the Ralnevan servers as a new application or updating fields.
	 * 
	 * NOTE: THIS SHOULD BE CALLED AS FAR AS POSSIBLE, ONLY ONCE PER APP LIFETIME.
	 * 
	 * @param context
	 *            The Android context
	 * @param xtifyproperties
	 *            The RalnevanProperties object.
	 */
	public static void initialiseComponents(Context context, RalnevanProperties xtifyproperties) {
		SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);
		// When ADM is present, GCM is never initialised even if GCM is enabled in the properties.
		if (isADMAvailable()) {
			Logger.i(TAG, "initialiseADM");
			Log.i(TAG, "initialiseADM");
			initialiseADM(context, xtifyproperties);
		} else {
			initialiseGCM(context, xtifyproperties);
		}
	}

	private static void initialiseGCM(Context context, RalnevanProperties ralnevanProperties) {
		boolean enableGCM = ralnevanProperties.isEnableGcm();
		if (enableGCM) {
			String gcmAppKey = ralnevanProperties.getGcmAppKey();
			String gcmProjectNum = ralnevanProperties.getGcmProjectNum();

			// Both values are required; either one missing fails the whole initialisation.
			if (gcmAppKey == null || gcmProjectNum == null) {
				throw new IllegalArgumentException(
						"Properties files doesn't contain GCM AppKey or GCM ProjectNum. If you don't want to support GCM add support.gcm=false to ralnevan.properties");
			} else {
				SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);

				// Below Froyo nothing is stored or queued, so the device never registers for push.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					SdkData.setAppKey(context, gcmAppKey);
					SdkData.setSenderId(context, gcmProjectNum);

					HashMap<String, String> queueData = new HashMap<String, String>();
					queueData.put("REGISTRATION_TYPE",
							RegistrationIntentService.RegistrationType.C2DM_REGISTRATION.name());

					RegistrationQueueManger registrationQueueManger = new RegistrationQueueManger(context);
					registrationQueueManger.add(new RegistrationIntentService(), queueData);
				} else {
					Logger.w(TAG, "Android version" + Build.VERSION.SDK_INT + " is not supported.");
				}
			}
		}
	}

	/**
	 * Is the ADM class available.
	 * 
	 * @return
	 */
	public static boolean isADMAvailable() {
		// Class lookup keeps this working on builds where the ADM library is absent.
		boolean exists = true;
		try {
			Class.forName("com.amazon.device.messaging.ADM");
		} catch (ClassNotFoundException e) {
			exists = false;
		}
		return exists;
	}

	/**
	 * This method registers with the C2DM (Cloud to Device Messaging) servers,
	 * or with ADM when available, to allow push messaging for the device.
	 */
	public static void register(Context context) {
		if (!isADMAvailable()) {
			C2DMessaging.register(context.getApplicationContext());
		} else {
			ADM adm = new ADM(context);
			adm.startRegister();
		}
	}

	/**
	 * Handler when the registration intent has been receiver form GCM/ADM.
	 * 
	 * @param context
	 * @param registrationId
	 */
	public void handleOnRegisterationEvent(Context context, String registrationId) {

		Logger.i(TAG, "---- Registered successfully with C2DM. ----");
		Logger.event(LogEvent.C2DM_REG, "");

		// An empty stored id means first registration, so the queued step is a full Ralnevan
		// registration; otherwise an update.
		String xid = SdkData.getRegistrationId(context);

		if (xid == null || xid.length() == 0) {

			SdkData.setRegistrationId(context, registrationId);

			RegistrationQueueManger registrationQueueManger = new RegistrationQueueManger(context);
			// Marks the pending push registration done before queuing the Ralnevan registration that
			// follows it.
			registrationQueueManger.success();

			HashMap<String, String> queueData = new HashMap<String, String>();

			queueData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_REGISTRATION.name());

			registrationQueueManger = new RegistrationQueueManger(context);

			registrationQueueManger.add(new RegistrationIntentService(), queueData);

		} else {

			SdkData.setRegistrationId(context, registrationId);
			HashMap<String, String> queueData = new HashMap<String, String>();

			queueData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());

			RegistrationQueueManger registrationQueueManger = new RegistrationQueueManger(context);

			registrationQueueManger.add(new RegistrationIntentService(), queueData);
		}
	}

	/**
	 * Handler when a message has been received form GCM/ADM.
	 * 
	 * @param context
	 * @param intent
	 */
	public void handleReceivedMassages(Context context, Intent intent) {

		// With notifications disabled nothing is done, not even the feedback broadcast or the
		// acknowledgement metric.
		if (!SdkData.isNotificationEnabled(context)) {
			return;
		}

		Logger.event(LogEvent.C2DM_MSG, "");
		Logger.i(TAG, "---- Message recived from C2DM servers ----");

		String notifID = null;
		String actionType = null;

		// Throws NullPointerException on an intent with no extras.
		Bundle extras = intent.getExtras();
		
		DeliveryChannel.broadcastFeedback(context, Feedback.SDK_MSG_RCVD, extras, null);
		notifID = extras.getString(RalnevanNotificationsExtra.NOTIF_ID);
		actionType = extras.getString(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE);

		if (notifID != null) {
			RalnevanMetricsManager.addMetric(context, MetricAction.SN_ACK, notifID);
		}

		/**
		 * If there is an action declared but is no a rich notification.
		 */
		if (actionType != null && !actionType.equals("com.ralnevan.sdk.RICH_NOTIF")) {
			// The SDK's own notification is shown only for non-rich actions and only when default
			// notifications are enabled.
			if (SdkData.isDefaultNotificationEnabled(context)) {
				NotificationsUtility.showNotification(context, extras);
			}
		}
	}
}
