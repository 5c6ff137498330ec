/*
 * Groups string keys in nested interfaces: extras carried by a notification bundle, extras added
 * when a notification tap action is built, and the broadcast action, keys and feedback values used
 * for SDK status broadcasts. Interface fields are implicitly public static final.
 */
package com.ralnevan.sdk;

public interface Constants {
	
	interface RalnevanNotificationsExtra {
		String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
		String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
		
		String NOTIF_ID = "com.ralnevan.sdk.NOTIF_ID";
		String RN_ID = "com.ralnevan.sdk.RN_ID";
		String NOTIF_ACTION_TYPE = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
		String NOTIF_ACTION_DATA = "com.ralnevan.sdk.NOTIF_ACTION_DATA";
	}
	
	interface Extra {
		String NOTIF_ACTION_CLASS = "com.ralnevan.sdk.NOTIF_ACTION_CLASS";
		String NOTIF_ACTION_FLAGS = "com.ralnevan.sdk.NOTIF_ACTION_FLAGS";
	}
	
	interface Feedback {
		String SDK_REGISTERED = "com.ralnevan.sdk.SDK_REGISTERED";
		String SDK_UNREGISTERD = "com.ralnevan.sdk.SDK_UNREGISTERD";
		String SDK_MSG_RCVD = "com.ralnevan.sdk.MSG_RCVD";
		String SDK_ERROR = "com.ralnevan.sdk.SDK_ERROR";
		String SDK_GEO_TRIGGER= "com.ralnevan.sdk.SDK_GEO_TRIGGER";
		String SDK_GEO_ENTER= "com.ralnevan.sdk.SDK_GEO_ENTER";
		String SDK_GEO_CENTER= "com.ralnevan.sdk.SDK_GEO_CENTER";

		String BROADCAST_INTENT = "com.ralnevan.sdk.NOTIFIER";
		/**
		 * Extra key under which a feedback value such as SDK_MSG_RCVD is placed on a
		 * BROADCAST_INTENT broadcast.
		 */
		String BROADCAST_KEY = "FEEDBACK_KEY";
		String BUNDLE_EXTRAS = "com.ralnevan.sdk.BUNDLE_EXTRAS";
		String ERROR_ID_EXTRA = "com.ralnevan.sdk.ERROR_ID_EXTRA";
		String GEO_BROADCAST_INTENT = "com.ralnevan.sdk.GEO_EVENT_INTENT";
	}

}
