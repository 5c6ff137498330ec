/*
 * Broadcast receiver that turns a notification tap into an activity launch, choosing the target in
 * priority order and copying every extra of the broadcast onto it.
 */
package com.ralnevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.sdk.Constants.Extra;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;

/**
 * Tap on a notification that the SDK posted: opens the activity given with it (with its flags and
 * the message's extras), else the URL of an open-URL message, else the app's launcher screen.
 */
public class NotifActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open;
		Class<?> actionClass = (Class<?>) intent.getSerializableExtra(Extra.NOTIF_ACTION_CLASS);
		String data = intent.getStringExtra(RalnevanNotificationsExtra.NOTIF_ACTION_DATA);
		if (actionClass != null) {
			open = new Intent(context, actionClass);
			// The flags from the broadcast are applied only when the target is an explicit
			// activity class.
			open.addFlags(intent.getIntExtra(Extra.NOTIF_ACTION_FLAGS, 0));
		} else if ("com.ralnevan.sdk.OPEN_URL".equals(intent.getStringExtra(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE))
				&& data != null) {
			open = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		} else {
			// If the app has no launcher entry, there is nothing to open and the tap is dropped.
			open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (open == null) {
				return;
			}
		}
		if (intent.getExtras() != null) {
			open.putExtras(intent.getExtras());
		}
		// A receiver's context is not an activity, so a new task flag is needed to start one.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}
