/*
 * Static readers for notification styling stored in the SDK preferences; the icon goes through
 * SdkData, and the rest is read directly by key. List values are kept as comma-separated strings
 * and parsed on each read.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.SdkData;

/**
 * How the SDK's own notifications look and sound: icon, sound, vibration and lights, kept in the
 * SDK's preferences (sound, vibration and lights off until set).
 */
public final class NotificationsPreference {
	private static final String SOUND_ENABLED = "notifSoundEnabled";
	private static final String SOUND = "notifSound";
	private static final String VIBRATE_ENABLED = "notifVibrateEnabled";
	private static final String VIBRATION = "notifVibration";
	private static final String LIGHTS_ENABLED = "notifLightsEnabled";
	private static final String LIGHTS = "notifLights";

	private NotificationsPreference() {
	}

	public static int getIcon(Context context) {
		return SdkData.getNotifIcon(context);
	}

	public static void setIcon(Context context, int icon) {
		SdkData.setNotifIcon(icon, context);
	}

	public static boolean isSoundEnabled(Context context) {
		return Preferences.getBoolean(context, SOUND_ENABLED, false);
	}

	/** The sound's raw resource id, or null for the default sound. */
	public static Integer getSound(Context context) {
		// 0 stands for unset, so a resource id of 0 can't be stored as a sound.
		int id = Preferences.getInt(context, SOUND, 0);
		return id == 0 ? null : id;
	}

	public static boolean isVibrateEnabled(Context context) {
		return Preferences.getBoolean(context, VIBRATE_ENABLED, false);
	}

	/** Comma-separated millisecond values, or null for the default pattern. */
	public static long[] getVibrationPattern(Context context) {
		String stored = Preferences.getString(context, VIBRATION, null);
		// Unset and empty both mean the default pattern.
		if (stored == null || stored.length() == 0) {
			return null;
		}
		String[] parts = stored.split(",");
		long[] pattern = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Example: "0, 200,100" gives {0, 200, 100}; a non-numeric part throws
			// NumberFormatException.
			pattern[i] = Long.parseLong(parts[i].trim());
		}
		return pattern;
	}

	public static boolean isLightsEnabled(Context context) {
		return Preferences.getBoolean(context, LIGHTS_ENABLED, false);
	}

	/** colour, on ms, off ms; or null for the default lights. */
	public static int[] getLights(Context context) {
		String stored = Preferences.getString(context, LIGHTS, null);
		// The caller gets as many values as were stored, so the array's length matches the stored
		// list.
		if (stored == null || stored.length() == 0) {
			return null;
		}
		String[] parts = stored.split(",");
		int[] lights = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Parsed as a long and then cast, so a colour written as an unsigned 32-bit value,
			// such as 4294901760, wraps to the negative int that the colour needs.
			lights[i] = (int) Long.parseLong(parts[i].trim());
		}
		return lights;
	}
}
