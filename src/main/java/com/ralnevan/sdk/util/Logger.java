/*
 * Passes info, debug, warning and error lines to android.util.Log only while SdkData.LOGGING is
 * set, so with the switch off every method here does nothing. Events go through i under the tag
 * "RalnevanEvent".
 */
package com.ralnevan.sdk.util;

import com.ralnevan.sdk.SdkData;

/**
 * The SDK's log: android.util.Log under the SDK's switch, plus named events (registrations,
 * messages) kept as the last lines written.
 */
public class Logger {
	public enum LogEvent {
		C2DM_REG, C2DM_MSG, RALNEVAN_REG, RALNEVAN_REG_UPDATE
	}

	public static void i(String tag, String msg) {
		if (SdkData.LOGGING) android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (SdkData.LOGGING) android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (SdkData.LOGGING) android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (SdkData.LOGGING) android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (SdkData.LOGGING) android.util.Log.e(tag, msg, t);
	}

	/** Logs a named SDK event with its details. */
	public static void event(LogEvent event, String... details) {
		// Example: event(C2DM_REG, "abc") writes "C2DM_REG [abc]"; with no details it writes
		// "C2DM_REG []".
		i("RalnevanEvent", event.name() + " " + java.util.Arrays.toString(details));
	}
}
