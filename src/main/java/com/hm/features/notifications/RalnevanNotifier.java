package com.hm.features.notifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.hm.R;
import com.hm.app.SplashActivity;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.DebugUtils;
import com.ralnevan.sdk.api.RalnevanBaseNotifier;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;

public class RalnevanNotifier extends RalnevanBaseNotifier {

	/**
	 * Receiving extras from Ralnevan
	 */
	private static final String KEY_ID = "com.ralnevan.sdk.NOTIF_ID";
	private static final String KEY_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
	private static final String KEY_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
	private static final String KEY_ACTION_TYPE = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
	private static final String KEY_DATA = "com.ralnevan.sdk.NOTIF_ACTION_DATA";

	private static final String ACTION_TYPE_OPEN_URL = "com.ralnevan.sdk.OPEN_URL";
	private static final String ACTION_TYPE_RICH = "com.ralnevan.sdk.RICH_NOTIF";

	/**
	 * Static and unsynchronised; it is written from the worker thread in onMessage and read by the
	 * pop and get methods.
	 */
	private static String sSimplePushPending = null;

	/**
	 * Consumes the pending title of the latest simple push message.
	 *
	 * If there is a pending title, the title is returned upon the
	 * first call to this method and null is returned for upcoming
	 * calls to this method.
	 *
	 * @return the title of the simple push message, or null.
	 */
	public static String popSimplePushPending() {
		String title = sSimplePushPending;
		sSimplePushPending = null;
		return title;
	}

	/**
	 * Peek at next simple push pending title.
	 *
	 * @return the next simple push pending title, or null.
	 */
	public static String getSimplePushPending() {
		return sSimplePushPending;
	}

	/**
	 * Sets the simple push pending title.
	 *
	 * @param title The simple push pending title.
	 */
	public void setSimplePushPending(String title) {
		sSimplePushPending = title;
	}


	@Override
	protected void onRegistered(Context pContext) {
		// The device token is stored and the meta tags refreshed once the SDK reports a completed
		// registration.
		final String token = RalnevanSDK.getXidKey(pContext);
		DebugUtils.log("RalnevanNotifier.onRegistered userKey/XID: " + token);
		NotificationUtils.storeRalnevanDeviceToken(pContext, token);
		NotificationUtils.refreshMetaTags(pContext);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onMessage(Context context, Bundle intent) {
		// Without the bundle there is no content to show, so the failure is logged to the server.
		if(intent == null) {
			ServerLogger.getLogger(RalnevanNotifier.class)
			.error(context, "Got a null bundle when receiving push from Ralnevan. " +
					"Because of this, the user did not receive the push message.");
			return;
		}
		/*
		* Build and post the notification on a worker thread.
		*/
		final String id = intent.getString(KEY_ID);
		final String data = intent.getString(KEY_DATA);
		final String title = intent.getString(KEY_TITLE);
		final String content = intent.getString(KEY_CONTENT);
		final String action = intent.getString(KEY_ACTION_TYPE);

		DebugUtils.log("RalnevanNotifier got message ", "message id is " + id);
		// Building the notification can do disk and network work in populate, so it runs off the
		// calling thread.
		new Thread(new Runnable(){
			@Override
			@SuppressLint("NewApi")
			public void run(){
				NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
				// A null data value still enters this branch; only an empty string falls through
				// to the simple push.
				if (ACTION_TYPE_RICH.equals(action) && !"".equals(data) ) {

					Notification n = new Notification(data);

					// Each failed attempt is logged and the whole sequence retried, up to five
					// times; if all fail nothing is shown.
					int nbrOfRetries = 5;
					for (int i = 0 ; i < nbrOfRetries; i++) {
						try {
							n.populate(context);
							NotificationDatabase.getInstance(context).addItem(context, n);
							PendingIntent contentIntent = createRichPushPendingIntent(context, data);

							/*
							* Prepare the notification
							*/
							NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id_default));
							notificationBuilder
							.setContentTitle(title) // Sets the first line of text in the platform notification template.
							.setContentText(content) // Sets the second line of text in the platform notification template.
							.setSmallIcon(R.drawable.statusbar_notification_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_big)) // Sets the large icon.
							.setTicker(title) // Sets the "ticker" text which is sent to accessibility services.
							.setContentIntent(contentIntent) // Supply a PendingIntent to send when the notification is clicked.
							.setStyle(new NotificationCompat.BigTextStyle().bigText(content));

							// Id 0 is used for every notification, so each new push replaces the
							// one before.
							mgr.notify(0, notificationBuilder.build());
							return;
						}catch(Exception e){
							DebugUtils.error("Caught exception in ralnevan notifier.", e);
						}
					}
					return;
				}


				try {
					final PendingIntent contentIntent = createSimplePushPendingIntent(context, action, data, id);
	
					/*
					* Prepare the notification
					*/
	
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id_default));
	
					notificationBuilder
					.setContentTitle(title) // Sets the first line of text in the platform notification template.
					.setContentText(content) // Sets the second line of text in the platform notification template.
					.setSmallIcon(R.drawable.statusbar_notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_big)) // Sets the large icon.
					.setTicker(title) // Sets the "ticker" text which is sent to accessibility services.
					.setContentIntent(contentIntent) // Supply a PendingIntent to send when the notification is clicked.
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
	
					mgr.notify(0, notificationBuilder.build());
					// Only the simple push path reports the display to the SDK and records the
					// pending title.
					RalnevanMetricsManager.addMetric(context, MetricAction.SN_DISP, id);
					setSimplePushPending(title);
				}catch(Exception e){
					DebugUtils.error("Caught exception in ralnevan notifier.", e);
				}
			}}).start();
	}

	/**
	 * The URL extras are added only for the open URL action type; other types just open the splash
	 * screen.
	 */
	public PendingIntent createSimplePushPendingIntent(Context context, final String action, final String data, final String id){
		final Intent activeIntent = new Intent(context, SplashActivity.class);
		if (ACTION_TYPE_OPEN_URL.equals(action)){
			activeIntent.putExtra("extra_go_to_url", true);
			activeIntent.putExtra("extra_url", data);
		}
		activeIntent.putExtra("extra_notification_id", id );
		activeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TASK together with NEW_TASK starts the app from a fresh task on tap.
		activeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 

		// Request code 0 and FLAG_UPDATE_CURRENT mean every notification shares one PendingIntent,
		// whose extras are overwritten by the latest push.
		return PendingIntent.getActivity(context, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public PendingIntent createRichPushPendingIntent(Context context, String data){
		Intent activeIntent = new Intent(context, SplashActivity.class);
		// For rich pushes the action data is passed as the notification id so the message can be
		// found in the database.
		activeIntent.putExtra("extra_notification_id", data);
		activeIntent.putExtra("extra_go_directly_to_message", true);
		activeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		return PendingIntent.getActivity(context, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onC2dmError(Context context, String errorId) {
		DebugUtils.log("Ralnevan notifier got an error", "error id = " + errorId);
	}

}
