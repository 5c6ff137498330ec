/*
 * Static wrappers over one private SharedPreferences file; every getter takes a default for absent
 * keys, and every setter commits synchronously before returning.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's typed store: one private SharedPreferences file that SdkData and RalnevanSDK read and
 * write by key.
 */
public class Preferences {
	static final String PREFS_NAME = "ralnevan_sdk_prefs";

	/**
	 * Looked up on each call, so no context or instance is held between calls.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes to disk on the calling thread; its success result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
