/*
 * Forwards debug to Logger.d and error to Logger.e, with tag and message unchanged.
 */
package com.ralnevan.sdk.util;

/** The SDK's short log calls (debug/error), written through Logger. */
public final class Log {
	private Log() {
	}

	public static void debug(String tag, String msg) {
		Logger.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.e(tag, msg);
	}
}
