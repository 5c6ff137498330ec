package com.hm.features.notifications;

import android.content.Context;

import com.hm.R;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.api.RalnevanSDK;

/**
 * Class for handling registration on Ralnevan.
 *
 */
public class RalnevanHMManger {

	private static final String REGISTER_FT = "registerFirstTime";
	private static final String CURRENT_APPKEY = "currentAppkey";
	private static final String KEY_CURRENT_LOCALE = "currentLocale";

	/**
	 * Registers the application to the notification service
	 *
	 * @param context The context.
	 * @param appkey The unique id of the application.
	 * @param locale The locale tag for the current application locale.
	 */
	public static void register(Context context, String appkey , String locale){
		// The key is stored before registering so insure can register again with it later.
		Preferences.setString(context, CURRENT_APPKEY , appkey);
		// The flag defaults to true, so the first call ever does a full registration and later
		// calls only update the key.
		if(Preferences.getBoolean(context, REGISTER_FT, true)){
			// The application context is passed so the SDK does not keep an activity alive.
			RalnevanSDK.start(context.getApplicationContext(), appkey , getSenderId(context));
			Preferences.setBoolean(context, REGISTER_FT, false);
		}else{
			// update appkey
			RalnevanSDK.addTask(context, "UPDATE_APPKEY", appkey);
		}

		final String TAG_PREFIX = ".";
		String currentTag = Preferences.getString(context, KEY_CURRENT_LOCALE, "");
		// The previous locale tag is removed first so the device stays subscribed to one locale
		// tag at a time.
		if(!currentTag.equals("")){
			// unsubscribe current tag
			RalnevanSDK.unTag(context, TAG_PREFIX + currentTag);
		}
		// store new current tag
		Preferences.setString(context, KEY_CURRENT_LOCALE, locale);
		// subscribe with locale as tag
		RalnevanSDK.addTag(context, TAG_PREFIX + locale);
	}

	/**
	 * Registers again with the stored key, but only after a first registration has happened;
	 * before that it does nothing.
	 */
	public static void insure(Context context){
		if(!Preferences.getBoolean(context, REGISTER_FT, true)){
			String appkey = Preferences.getString(context, CURRENT_APPKEY, "");
			RalnevanSDK.start(context.getApplicationContext(), appkey , getSenderId(context));
		}
	}

	private static String getSenderId(Context context) {
		return context.getString(R.string.ralnevan_sender_id);
	}

}
