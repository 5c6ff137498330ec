/*
 * Turns each SDK feedback broadcast into one call on the app's subclass. onReceive reads the
 * feedback kind from the intent, then calls onRegistered, onMessage with the message bundle, or
 * onC2dmError with the error id.
 */
package com.ralnevan.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.sdk.Constants.Feedback;

/**
 * The app's receiver of the SDK's feedback broadcasts (action com.ralnevan.sdk.NOTIFIER): a
 * completed registration, a received message, an error.
 */
public abstract class RalnevanBaseNotifier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is compared first, so a missing extra (null) is never dereferenced. It
		// matches no kind, and the broadcast is ignored.
		String feedback = intent.getStringExtra(Feedback.BROADCAST_KEY);
		if (Feedback.SDK_REGISTERED.equals(feedback)) {
			onRegistered(context);
		} else if (Feedback.SDK_MSG_RCVD.equals(feedback)) {
			// getBundleExtra gives null when the broadcast carries no bundle, so onMessage must
			// accept a null extras.
			onMessage(context, intent.getBundleExtra(Feedback.BUNDLE_EXTRAS));
		} else if (Feedback.SDK_ERROR.equals(feedback)) {
			onC2dmError(context, intent.getStringExtra(Feedback.ERROR_ID_EXTRA));
		}
	}

	protected abstract void onRegistered(Context context);

	public abstract void onMessage(Context context, Bundle extras);

	public abstract void onC2dmError(Context context, String errorId);
}
