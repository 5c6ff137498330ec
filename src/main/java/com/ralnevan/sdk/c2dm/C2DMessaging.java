/*
 * Holds one stateless static call. register builds the REGISTER intent and hands it to the
 * platform's messaging service; nothing is returned, and the result arrives later as a broadcast.
 */
package com.ralnevan.sdk.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkData;

/**
 * Asks the platform's cloud messaging for a registration id for the SDK's sender id; the answer
 * comes back as a REGISTRATION broadcast.
 */
public final class C2DMessaging {
	private C2DMessaging() {
	}

	public static void register(Context context) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The "app" extra is a PendingIntent that identifies the calling package to the service.
		// Its Intent is empty because only the app identity is carried.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// The registration is requested for the sender id that SdkData returns.
		registrationIntent.putExtra("sender", SdkData.getSenderId(context));
		try {
			context.startService(registrationIntent);
		} catch (RuntimeException e) {
			// no cloud messaging service on this device
		}
	}
}
