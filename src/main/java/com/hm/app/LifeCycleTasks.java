package com.hm.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;
import com.hm.R;
import com.hm.features.notifications.NotificationSharedPrefs;
import com.hm.features.notifications.NotificationUtils;
import com.hm.features.notifications.RalnevanHMManger;
import com.hm.features.store.bag.BagUtils;
import com.hm.features.store.bag.data.BagDatabase;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistDatabase;
import com.hm.features.transition.TransitionUtils;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.AdvertisingIdTask;
import com.hm.metrics.telium.CartReactivationUtil;
import com.hm.metrics.telium.GlobalTrackingData;
import com.hm.metrics.telium.Tealium;
import com.hm.navigation.NavigationParser;
import com.hm.scom.HmRequest;
import com.hm.settings.distanceunit.DistanceUnit;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.InternetDetector;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.RestartUtils;
import com.hm.utils.TimeUtils;

/**
 * Manages tasks that needs to be executed within the life-cycle of the application lifetime. This
 * includes stuff like when building the app from scratch, when
 * {@link Activity#onActivityResult(int, int, Intent)} is being called and when tearing down the app.
 */
public class LifeCycleTasks {

	private static LifeCycleTasksListener sListener;

	public static final int REQUEST_CODE_SET_MARKET = 2;
	public static final int REQUEST_CODE_CHANGE_PASSWORD = 3;

	interface LifeCycleTasksListener {
		void onStartUpTasksComplete(AppLinkData data);
	}

	/**
	 * Ran when on startup.
	 *
	 * @param activity the activity
	 * @param listener the entity to receive info about results from this method
	 */
	static void runOnStartup(SplashActivity activity, LifeCycleTasksListener listener) {
		sListener = listener;
		if (!isInternetEnabled(activity)) {
			startNoInternetActivity(activity);
			return;
		}

		// The second isLocaleSet check repeats the first, so only the first branch and the market
		// selector branch can run.
		final Context context = activity.getApplicationContext();
		if (LocalizationFramework.isLocaleSet(context)) {
			updatePropertiesAndTranslations(activity);
		} else if (LocalizationFramework.isLocaleSet(context)) {
			updatePropertiesAndTranslations(activity);
		} else {
			// Launch market selector
			Intent intent = new Intent(context, MarketSelectorActivity.class);
			// The market selector reads this extra to know it was opened from startup, and its
			// result comes back through onActivityResult with REQUEST_CODE_SET_MARKET.
			intent.putExtra("extra_startup", true);
			activity.startActivityForResult(intent, REQUEST_CODE_SET_MARKET);
		}

		// Get advertisingId in background
		new AdvertisingIdTask(context, s -> {
			DebugUtils.log("advertisingId = [" + s + "]");

			Tealium.Event.APP_LAUNCH_EVENT
					.withParam("event_id", "App is launched")
					.withParam("event_category", "Apps")
					.withParam("social_fb_adv_id", s)
					.withParam("session_platform", "JOSHUA")
					.withParam("session_touchpoint", "ANDROID")
					.withParam("geo_accept_status", GlobalTrackingData.getLocationStatus(context))
					.withParam("user_gmt_offset", TimeUtils.getCurrentTimezoneOffset())
					.withParam("push_accept_status", NotificationSharedPrefs.getPushAcceptStatus(context))
					.track();
		}).execute();


		// Create notification channels
		NotificationUtils.initChannels(context);
	}

	private static void updatePropertiesAndTranslations(SplashActivity activity) {
		Context context = activity.getApplicationContext();

		// Update properties
		int propertiesUpdated = HMProperties.update(context);

		// Update texts when the properties are available
		int textsUpdated;
		// Texts are fetched only when properties report OK or a warning; any other code is passed
		// through unchanged, so a failure from properties leads to the No Internet screen without a
		// texts request.
		if (propertiesUpdated == HmRequest.STATUS_OK || propertiesUpdated == HmRequest.STATUS_WARNING) {
			textsUpdated = Texts.updateTexts(context);
		} else {
			textsUpdated = propertiesUpdated;
		}

		// Refresh the login status
		LoginUtils.checkIsLoggedIn(context, null);

		// Update navigation etc when this is cleared
		switch (textsUpdated) {
			case HmRequest.STATUS_FAIL:
				startNoInternetActivity(activity);
				break;
			case HmRequest.STATUS_OK:
			case HmRequest.STATUS_WARNING:
				onPropertiesAndTranslationsUpToDate(activity);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the No Internet Connection screen.
	 *
	 * @param activity the parent activity
	 */
	public static void startNoInternetActivity(Activity activity) {
		Intent intent = new Intent(activity, NoInternetActivity.class);
		// Request code 1 is matched in shouldRerunStartup; a result of 3 from this screen reruns
		// startup.
		activity.startActivityForResult(intent, 1);
	}

	private static boolean isInternetEnabled(SplashActivity activity) {
		return InternetDetector.isInternetEnabled(activity.getApplicationContext());
	}

	/**
	 * Ran when the locale changes, before the change resides.
	 *
	 * @param activity the activity
	 * @param transactionCompleted if false, the user is logged out or the user info and bag are cleared
	 */
	public static void runBeforeLocaleChanged(Activity activity, boolean transactionCompleted) {
		final Context context = activity.getApplicationContext();

		// Log out, clear user info, bag contents and bag id so no conflict will occur
		if (!transactionCompleted) {
			Pair<Boolean, Boolean> isLoggedIn = LoginUtils.checkIsLoggedIn(context);
			// Either flag may be null, and null counts as not logged in; logging out is used when
			// either flag is true, otherwise user info, bag id and bag contents are cleared here.
			if ((isLoggedIn.first != null && isLoggedIn.first) || (isLoggedIn.second != null && isLoggedIn.second)) {
				LoginUtils.logOut(context);
			} else {
				UserInfo.clear(context);
				BagManager.setBagId(context, null);
				BagManager.emptyBag(context);
			}
		}
	}

	/**
	 * Ran when the locale has changed. This method is handling changes by downloading the new
	 * {@link HMProperties} and all new texts.
	 *
	 * @param activity the activity
	 * @return an integer code that signifies whether the update was successful or not, see
	 * constants in {@link Texts} for more information
	 */
	public static int runAfterLocaleChanged(Activity activity, boolean transactionCompleted) {
		// Update properties
		int propertiesUpdated = HMProperties.update(activity);

		// Reset the remembered user, bag id and distance unit for the new market
		if (!transactionCompleted) {
			// These resets happen after the new properties are fetched, so the default distance
			// unit is read for the new market: "km" maps to kilometres, anything else, including a
			// missing property, to miles.
			UserInfo.setRememberMe(activity, null);
			BagManager.setBagId(activity, null);
			boolean isKilometer = "km".equals(HMProperties.getProperty(activity, activity.getString(R.string.property_default_distance_unit)));
			if (isKilometer) {
				DistanceUnitUtils.setDistanceUnit(activity, DistanceUnit.KILOMETERS);
			} else {
				DistanceUnitUtils.setDistanceUnit(activity, DistanceUnit.MILES);
			}
		}

		int textsUpdated;
		// Unlike startup, only OK leads to a texts update here; a warning from properties is
		// returned as is.
		if (propertiesUpdated == HmRequest.STATUS_OK) {
			textsUpdated = Texts.updateTexts(activity);
		} else {
			textsUpdated = propertiesUpdated;
		}

		if (!TransitionUtils.isTransitionEnabled(activity)) {
			NotificationUtils.saveTargetableIdToInbox(activity);
		}

		// The proximity SDK: registered with the market's app key (if it has one), tagged with its locale
		String ralnevanAppKey = HMProperties.getProperty(activity, activity.getString(R.string.property_ralnevan_appkey));
		if (ralnevanAppKey != null) {
			RalnevanHMManger.register(activity, ralnevanAppKey, LocalizationFramework.getLocale(activity));
		}

		// Return success state
		return textsUpdated;
	}

	/**
	 * Performs the tasks to be run when the app is torn down.
	 */
	static void runOnTearDown(Context context) {


		// The databases are destroyed before any forced restart so the relaunched app opens them
		// again from scratch.
		BagDatabase.destroy();
		WishlistDatabase.destroy();

		RestartUtils restartUtils = new RestartUtils(context);
		if (restartUtils.forceRestart()) {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launchIntent != null) {
				// NEW_TASK is needed because the context may not be an activity; CLEAR_TOP clears
				// activities above the launched one.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(launchIntent);
			}
		}
	}

	private static void notifyComplete(final Activity activity) {
		// Data read at once is kept as a fallback for when the asynchronous callback delivers
		// null.
		final AppLinkData data = AppLinkData.createFromActivity(activity);
		AppLinkData.fetchDeferredAppLinkData(activity, appLinkData -> {
			if (sListener != null) {
				if (appLinkData == null && data != null) {
					sListener.onStartUpTasksComplete(data);
				} else {
					sListener.onStartUpTasksComplete(appLinkData);
				}
				// The listener is cleared after one call so startup completion is reported at most
				// once until runOnStartup sets it again.
				sListener = null;
			}
		});
	}

	public static void onActivityResult(SplashActivity activity, int requestCode, int resultCode, Intent data) {
		// Run the startup again when a refresh was requested
		activity.getApplicationContext();
		if (shouldRerunStartup(requestCode, resultCode)) {
			// Startup is rerun on a new thread, and the activity serves as its own listener.
			new Thread(() -> LifeCycleTasks.runOnStartup(activity, activity)).start();

		} else if (requestCode == REQUEST_CODE_SET_MARKET) {
			// After setting the market, finish the splash activity
			activity.finish();
		}
	}

	/**
	 * Ran when {@link HMProperties} and {@link Texts} are up to date.
	 *
	 * @param activity the parent activity
	 */
	private static void onPropertiesAndTranslationsUpToDate(Activity activity) {
		// This is only for debugging purposes
		NotificationUtils.sendTargetableDebugInfoToAdobe(activity);

		// With transition enabled, navigation, login and bag steps are skipped and the listener is
		// never notified.
		if (TransitionUtils.isTransitionEnabled(activity)) {
			TransitionUtils.openTransitionScreen(activity);
			activity.finish();
		} else {
			// Update the navigation in background
			NavigationParser.updateNavigationAsync(activity, response -> {
				// On a failed navigation update the chain stops here, so notifyComplete is not
				// reached.
				if (response.isSuccess()) {
					// Update esales token
					EsalesTrackTokenUtil.getInstance(activity).refreshToken();

					DirectoryUtil.loadDirectory(activity, () -> {
						logInUserAndUpdateBagCount(activity);
					});
				}
			});
		}
	}

	private static void logInUserAndUpdateBagCount(Activity activity) {
		// Without a remember-me key the bag is updated on a background thread; otherwise auto
		// login runs, and both its success and its error finish the startup chain the same way.
		if (TextUtils.isEmpty(UserInfo.getRememberMeKey(activity))) {
			new Thread(() -> {
				BagUtils.updateBag(activity);
				onLoginUserAndUpdateBagCountComplete(activity);
			}).start();
		} else {
			LoginUtils.getInstance().autoLogin(activity, new LoginUtils.AutoLoginListener() {
				@Override
				public void onAutoLoginSuccessful(LoginUtils.LoginResult result) {
					onLoginUserAndUpdateBagCountComplete(activity);
				}

				@Override
				public void onAutoLoginError(LoginUtils.LoginError error) {
					onLoginUserAndUpdateBagCountComplete(activity);
				}
			});
		}
	}

	private static void onLoginUserAndUpdateBagCountComplete(Activity activity) {
		onBagCountUpdated(activity);
		notifyComplete(activity);
	}

	private static void onBagCountUpdated(Context context) {
		// Cart reactivation is tracked only for transactional markets with at least one product in
		// the bag.
		if (LocalizationFramework.isTransactional(context)) {
			int numProductsInBag = BagManager.getNumProductsInBag(context);
			if (numProductsInBag > 0) {
				CartReactivationUtil.trackCartReactivation(context);
			}
		}
	}

	private static boolean shouldRerunStartup(int requestCode, int resultCode) {
		// Result code 3 means a refresh was requested, from either the No Internet screen (request
		// 1) or the market selector.
		return (requestCode == 1 && resultCode == NoInternetActivity.RESULT_RETRY)
				|| (requestCode == REQUEST_CODE_SET_MARKET && resultCode == 3);
	}
}
