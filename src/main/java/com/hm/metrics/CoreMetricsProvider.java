package com.hm.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.utils.DebugUtils;

import java.util.Random;

/**
 * This class provides methods for access user id and session id.
 * 
 */
public class CoreMetricsProvider extends Metrics {

	private static final int UPPER_BOUND_FIRST_DIGIT = 9;
	private static final int UPPER_BOUND_OTHER_DIGITS = 10;
	private static final int ID_LENGTH = 23;

	// Preference Properties
	private static final String SHARED_PREFS_NAME = "cmp_shared_prefs";
	private static final String PREF_USERID = "pref_userid";

	// Session and user Id
	private static String sSessionId;
	private static String sUserId;
	
	private CoreMetricsProvider() {
		// Empty constructor.
	}

	/**
	 * Reads the stored user ID and, only when none is stored, generates and saves one, so the ID
	 * stays the same across launches.
	 */
	protected static void createUserId(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		sUserId = preferences.getString(PREF_USERID, null);

		if (sUserId == null) {
			StringBuffer id = new StringBuffer();
			Random r = new Random(System.currentTimeMillis());

			// First digit of the ID cannot be 0
			id.append(r.nextInt(UPPER_BOUND_FIRST_DIGIT) + 1);

			// nextInt(9) + 1 gives 1 to 9, so the ID never starts with 0; this loop adds 22 digits
			// of 0 to 9, for 23 in all.
			while (id.length() < ID_LENGTH) {
				id.append(r.nextInt(UPPER_BOUND_OTHER_DIGITS));
			}

			sUserId = id.toString();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREF_USERID, sUserId);
			editor.commit();

			DebugUtils.log("Generated Coremetrics user ID: " + sUserId);
		}
	}
	
	/**
	 * Call after createUserId, since the user ID is the prefix; nextInt() may be negative, so a
	 * minus sign can follow it.
	 */
	protected static void createSessionId() {
		sSessionId = sUserId + new Random().nextInt();
	}

	/**
	 * Returns the user ID already generated.
	 * 
	 * @return the user ID
	 */
	protected static String getUserId() {
		return sUserId;
	}

	/**
	 * Returns the session ID already generated.
	 * 
	 * @return the session ID
	 */
	protected static String getSessionId() {
		return sSessionId;
	}

}
