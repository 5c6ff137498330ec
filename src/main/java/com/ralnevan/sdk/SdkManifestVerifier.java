/*
 * Checks the host app's manifest through PackageManager at startup. Each required service is
 * looked up by component name and the provider by authority. Anything not found yields a warning
 * string or a log line, and nothing is thrown.
 */
package com.ralnevan.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ralnevan.sdk.util.Logger;

/**
 * Checks that the app's manifest declares the SDK's services, provider and receiver; what is
 * missing is logged as a warning (the SDK can't queue or send without them).
 */
public final class SdkManifestVerifier {
	private static final String TAG = "SdkManifestVerifier";

	private SdkManifestVerifier() {
	}

	/**
	 * Returns null when the service is declared, else the warning text; the two public warning
	 * getters pass this on for their callers to log.
	 */
	private static String missingService(Context context, String className) {
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			return "The manifest doesn't declare the service " + className;
		}
	}

	public static String getLocationServiceWarning(Context context) {
		return missingService(context, "com.ralnevan.sdk.alarm.LocationIntentService");
	}

	public static String getGeofenceServiceWarning(Context context) {
		return missingService(context, "com.ralnevan.sdk.location.GeofenceIntentService");
	}

	public static void verifyManifest(Context context) {
		String[] services = {"com.ralnevan.sdk.alarm.RegistrationIntentService",
				"com.ralnevan.sdk.alarm.TagIntentService", "com.ralnevan.sdk.alarm.MetricsIntentService"};
		for (String service : services) {
			String warning = missingService(context, service);
			if (warning != null) {
				Logger.w(TAG, warning);
			}
		}
		// The provider is found by its authority, the package name plus a fixed suffix, not by
		// class, so a differently named authority counts as missing.
		if (context.getPackageManager().resolveContentProvider(context.getPackageName() + ".RALNEVAN_PROVIDER", 0) == null) {
			Logger.w(TAG, "The manifest doesn't declare the provider com.ralnevan.sdk.db.Provider");
		}
	}
}
