/*
 * Builds and posts a status-bar notification from a push message bundle. Title and content are
 * taken from the extras with their tags stripped. Sound, vibration and lights follow
 * NotificationsPreference, and a preference value that is missing or too short falls back to the
 * system defaults. A tap sends a broadcast to NotifActionReceiver carrying the original extras
 * plus the action flags and class. When the bundle has a notification id, a display metric is
 * recorded.
 */
package com.ralnevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.ralnevan.sdk.Constants.Extra;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;

import java.util.UUID;

public final class NotificationsUtility {

	private NotificationsUtility() {
	}

	/**
	 * Returns string representation for storing user rich notification url.
	 * 
	 * @return
	 */
	public static String getUserRNUrl(Context context) {
		// Produces base + "/2.0/rn/" + xid + "/details?appKey=" + key; an unset xid appears as
		// "null" and an unset app key as an empty string.
		String url = Endpoint.getInstance().getRichNotificationDetailsURL() + SdkData.getXid(context) + "/details" + "?appKey="
				+ SdkData.getAppKey(context);
		return url;
	}

	public static void showNotification(Context context, Bundle extras) {
		showNotification(context, extras, 0, null);
	}

	public static void showNotification(Context context, Bundle extras, int actionFlags, Class<?> actionClass) {
		/**
		 * Extract the notification content and strip any HTML tags from it.
		 */
		String notificationTitle = extras.containsKey(RalnevanNotificationsExtra.NOTIFICATION_TITLE) ? 
				extras.getString(RalnevanNotificationsExtra.NOTIFICATION_TITLE) : "";
		String notificationContent = extras.containsKey(RalnevanNotificationsExtra.NOTIFICATION_CONTENT) ?
				extras.getString(RalnevanNotificationsExtra.NOTIFICATION_CONTENT) : "";

		// Tags are removed by regex first, then Html decodes entities; for example
		// "<b>A&amp;B</b>" becomes "A&B".
		notificationTitle = Html.fromHtml(notificationTitle.replaceAll("\\<[^>]*>", "")).toString();
		notificationContent = Html.fromHtml(notificationContent.replaceAll("\\<[^>]*>", "")).toString();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = NotificationsPreference.getIcon(context);
		long when = System.currentTimeMillis();

		// The title doubles as the ticker text shown when the notification arrives.
		Notification notification = new Notification(icon, notificationTitle, when);

		/**
		 * Sound
		 */
		if (NotificationsPreference.isSoundEnabled(context)) {
			Integer resID = NotificationsPreference.getSound(context);
			// No stored sound resource means the system default sound; otherwise a resource URI is
			// built from the package name and resource id.
			if (resID == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resID);
			}
		}

		/**
		 * Vibration
		 */
		if (NotificationsPreference.isVibrateEnabled(context)) {
			long[] vibPattern = NotificationsPreference.getVibrationPattern(context);

			// A null or empty pattern falls back to the default vibration.
			if (vibPattern == null || vibPattern.length == 0) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			} else {
				notification.vibrate = vibPattern;
			}
		}
		/**
		 * Lights
		 */
		if (NotificationsPreference.isLightsEnabled(context)) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			int lights[] = NotificationsPreference.getLights(context);

			// Fewer than three entries falls back to the default lights; otherwise entry 0 is the
			// ARGB color, 1 the on time and 2 the off time in milliseconds.
			if (lights == null || lights.length < 3) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			} else {
				notification.ledARGB = lights[0];
				notification.ledOnMS = lights[1];
				notification.ledOffMS = lights[2];
			}
		}

		// Dismisses the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context, NotifActionReceiver.class);
		notificationIntent.putExtras(extras);
		notificationIntent.putExtra(Extra.NOTIF_ACTION_FLAGS, actionFlags);
		notificationIntent.putExtra(Extra.NOTIF_ACTION_CLASS, actionClass);
		// The hash of a random UUID is used both as the PendingIntent request code and as the
		// notification id. Each message therefore gets its own slot and its own tap intent rather
		// than replacing the previous one.
		UUID notifID = UUID.randomUUID();
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifID.hashCode(), notificationIntent, 0);
		notification.setLatestEventInfo(context, notificationTitle, notificationContent, contentIntent);
		notificationManager.notify(notifID.hashCode(), notification);

		String notifKey = extras.getString(RalnevanNotificationsExtra.NOTIF_ID);

		// DeliveryChannel records SN_ACK for the same id when the message arrives; this records
		// SN_DISP once it is shown.
		if (notifKey != null) {
			RalnevanMetricsManager.addMetric(context, MetricAction.SN_DISP, notifKey);
		}

	}

	/**
	 * Applies the same stripping as showNotification (tags removed, then entities decoded) and
	 * passes null through.
	 */
	public static String stripHtmlTags(String str) {
		if (str == null) {
			return null;
		}
		return Html.fromHtml(str.replaceAll("\\<[^>]*>", "")).toString();
	}
}
