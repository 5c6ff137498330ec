/*
 * Keeps the signed-in user's session, profile and loyalty state as string entries in one lazily
 * created SecurePreferences store, which every accessor reaches through getStorage. Most text
 * setters follow one pattern: a null argument removes the key and any other value is written.
 * Yes/no flags are stored as the string "true" and read back as present or absent, so removing a
 * key is how a flag becomes false. clear and clearWithOutClubCard wipe these entries on logout,
 * and only the first also clears the saved club card.
 */
package com.hm.login;

import android.content.Context;

import com.hm.features.loyalty.ClubCardStorage;
import com.hm.utils.LoyaltyUtil;
import com.hm.utils.SecurePreferences;

public class UserInfo {
	
	/**
	 * Passed to SecurePreferences as the store name, so every key below lives inside this one
	 * store.
	 */
	private static final String SHARED_PREFERENCES = "com.hm.login.LoginUtils.SHARED_PREFS";
	
	/**
	 * Keys under which the values are saved; renaming one leaves any value already saved under the
	 * old string unread.
	 */
	private static final String KEY_REMEMBERME = "remember_me";
	private static final String KEY_MAILIFY_TOKEN = "mailify_token";
	private static final String KEY_HMSAUTH = "hmsauth";
	private static final String KEY_GREETING = "first_name";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_NBRLOYALTYPOINTS = "loyaltypoints";
	private static final String KEY_POINTS_EXPIRING = "loyaltypointsexpiring";
	private static final String KEY_POINTS_EXPIRING_DATE = "loyaltypointsexpiringdate";
	private static final String KEY_IS_LOYALTY_MEMBER = "is_loyalty_member";
	private static final String KEY_HAS_APPLIED_FOR_LOYALTY = "hasAppliedForLoyalty";
	private static final String KEY_JUST_JOINED_LOYALTY = "justJoinedLoyalty";
	private static final String KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED = "emailDoubleOptInConfirmationRequired";
	private static final String KEY_CLUB_DOUBLE_OPT_IN_REQUIRED = "clubDoubleOptInConfirmationRequired";
	private static final String KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED = "fashionNewsDoubleOptInConfirmationRequired";
	private static final String KEY_LOGIN_ID = "login_id";
	private static final String KEY_AKAVPAU_ = "akavpau_";

	/**
	 * Created on the first getStorage call and reused afterwards; nothing in this class sets it
	 * back to null.
	 */
	private static SecurePreferences sSecurePreference;
	// Encryption key for the secure preferences (placeholder value)
	private static final byte[] sLoginTokens = { 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * True only when none of the auth token, greeting and username is stored; a greeting left
	 * behind after the auth token was removed is enough to make the user count as known.
	 */
	public static boolean isUnknown(Context context) {
		return getHMSAuth(context) == null &&
			   getUserGreeting(context) == null &&
			   getUsername(context) == null;
	}
	
	/**
	 * A null argument deletes the entry instead of storing null, so getRememberMeKey then returns
	 * whatever the store gives for a missing key.
	 */
	public static void setRememberMe(Context context, String remember) {
		SecurePreferences preferences = getStorage(context);
		if (remember == null) {
			preferences.removeValue(KEY_REMEMBERME);
		} else {
        preferences.put(KEY_REMEMBERME, remember);
	}
	}
	
	public static String getRememberMeKey(Context context) {
		return getStorage(context).getString(KEY_REMEMBERME);
	}
	
	public static void setHMSAuth(Context context, String auth) {
		SecurePreferences preferences = getStorage(context);
		if (auth == null) {
			preferences.removeValue(KEY_HMSAUTH);
		} else {
			preferences.put(KEY_HMSAUTH, auth);
		}
	}
	
	public static String getHMSAuth(Context context) {
		return getStorage(context).getString(KEY_HMSAUTH);
	}
	
	public static String getUserGreeting(Context context) {
		return getStorage(context).getString(KEY_GREETING);
	}
	
	public static void setUserGreeting(Context context, String greeting) {
		SecurePreferences preferences = getStorage(context);
		if (greeting == null) {
			preferences.removeValue(KEY_GREETING);
		} else {
			preferences.put(KEY_GREETING, greeting);
		}
	}
	
	public static void setUsername(Context context, String username) {
		SecurePreferences preferences = getStorage(context);
		if (username == null) {
			preferences.removeValue(KEY_USERNAME);
		} else {
			preferences.put(KEY_USERNAME, username);
		}
	}
	
	public static String getUsername(Context context) {
		return getStorage(context).getString(KEY_USERNAME);
	}
	
	public static void setNbrLoyaltyPoints(Context context, String points) {
		SecurePreferences preferences = getStorage(context);
		if (points == null) {
			preferences.removeValue(KEY_NBRLOYALTYPOINTS);
		} else {
			preferences.put(KEY_NBRLOYALTYPOINTS, points);
		}
	}
	
	public static void setLoyaltyPointsExpiring(Context context, String points) {
		SecurePreferences preferences = getStorage(context);
		if (points == null) {
			preferences.removeValue(KEY_POINTS_EXPIRING);
		} else {
			preferences.put(KEY_POINTS_EXPIRING, points);
		}
	}
	
	public static void setLoyaltyPointsExpiringDate(Context context, String expiringDate) {
		SecurePreferences preferences = getStorage(context);
		if (expiringDate == null) {
			preferences.removeValue(KEY_POINTS_EXPIRING_DATE);
		} else {
			preferences.put(KEY_POINTS_EXPIRING_DATE, expiringDate);
		}
	}
	
	/**
	 * The stored text is turned into a number by LoyaltyUtil.pointsToInt, which decides what an
	 * absent or non-numeric value becomes.
	 */
	public static int getLoyaltyPointsExpiring(Context context){
		String points = getStorage(context).getString(KEY_POINTS_EXPIRING);
		return LoyaltyUtil.pointsToInt(points);
	}
	
	public static String getNbrLoyaltyPoints(Context context) {
		return getStorage(context).getString(KEY_NBRLOYALTYPOINTS);
	}
	
	/**
	 * One-way flag: only clear and clearWithOutClubCard remove it again.
	 */
	public static void setHasAppliedForLoyalty(Context context) {
		getStorage(context).put(KEY_HAS_APPLIED_FOR_LOYALTY, "true");
	}
	
	/**
	 * Tests presence only, so any stored value, not just "true", counts as having applied.
	 */
	public static boolean hasAppliedForLoyalty(Context context) {
		return getStorage(context).getString(KEY_HAS_APPLIED_FOR_LOYALTY) != null;
	}
	
	/**
	 * false removes the key rather than storing "false", because isLoyaltyMember tests only
	 * whether the key exists.
	 */
	public static void setIsLoyaltyMember(Context context, boolean isMember) {
		SecurePreferences secPre = getStorage(context);
		if(isMember) {
			secPre.put(KEY_IS_LOYALTY_MEMBER, "true");
		} else {
			secPre.removeValue(KEY_IS_LOYALTY_MEMBER);
		}
	}
	
	public static boolean isLoyaltyMember(Context context) {
		return getStorage(context).getString(KEY_IS_LOYALTY_MEMBER) != null;
	}
	
	public static void setJustJoinedLoyalty(Context context) {
		getStorage(context).put(KEY_JUST_JOINED_LOYALTY, "true");
	}
	
	/**
	 * Read-once flag: it is read and then removed, so the first call after setJustJoinedLoyalty
	 * returns true and every later call returns false until the flag is set again.
	 */
	public static boolean justJoinedLoyalty(Context context) {
		SecurePreferences sp = getStorage(context);
		boolean justJoined = sp.getString(KEY_JUST_JOINED_LOYALTY) != null;
		sp.removeValue(KEY_JUST_JOINED_LOYALTY);
		return justJoined;
	}
	
	/**
	 * Unlike the other text setters this one has no null branch and always calls put; clearLoginId
	 * removes the value.
	 */
	public static void setLoginId(Context context, String loginId) {
		getStorage(context).put(KEY_LOGIN_ID, loginId);
	}
	
	public static String getLoginId(Context context) {
		return getStorage(context).getString(KEY_LOGIN_ID);
	}
	
	/**
	 * Same presence-based flag scheme as the loyalty membership flag: required stores "true", not
	 * required deletes the key.
	 */
	public static void setEmailDoubleOptInConfirmationRequired(Context context, boolean required){
		SecurePreferences sp = getStorage(context);
		if(required){
			sp.put(KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED, "true");
		} else {
			sp.removeValue(KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED);
		}
	}
	
	public static boolean isEmailDoubleOptInConfirmationRequired(Context context){
		return getStorage(context).getString(KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED) != null;
	}
	
	public static void setClubDoubleOptInRequired(Context context, boolean required){
		SecurePreferences sp = getStorage(context);
		if(required){
			sp.put(KEY_CLUB_DOUBLE_OPT_IN_REQUIRED, "true");
		} else {
			sp.removeValue(KEY_CLUB_DOUBLE_OPT_IN_REQUIRED);
		}
	}
	
	public static boolean isClubDoubleOptInRequired(Context context){
		return getStorage(context).getString(KEY_CLUB_DOUBLE_OPT_IN_REQUIRED) != null;
	}
	
	public static void setFashionNewsDoubleOptInRequired(Context context, boolean required){
		SecurePreferences sp = getStorage(context);
		if(required){
			sp.put(KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED, "true");
		} else {
			sp.removeValue(KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED);
		}
	}
	
	public static boolean isFashionNewsDoubleOptInRequired(Context context){
		return getStorage(context).getString(KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED) != null;
	}
	
	/**
	 * Removes the session, profile and loyalty-status keys from the shared store, then clears the
	 * club card through ClubCardStorage.
	 */
	public static void clear(Context context) {
		SecurePreferences sp = getStorage(context);
		sp.removeValue(KEY_REMEMBERME);
		sp.removeValue(KEY_MAILIFY_TOKEN);
		sp.removeValue(KEY_HMSAUTH);
		sp.removeValue(KEY_GREETING);
		sp.removeValue(KEY_USERNAME);
		sp.removeValue(KEY_NBRLOYALTYPOINTS);
		sp.removeValue(KEY_HAS_APPLIED_FOR_LOYALTY);
		sp.removeValue(KEY_IS_LOYALTY_MEMBER);
		sp.removeValue(KEY_JUST_JOINED_LOYALTY);
		sp.removeValue(KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED);
		sp.removeValue(KEY_CLUB_DOUBLE_OPT_IN_REQUIRED);
		sp.removeValue(KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED);
		sp.removeValue(KEY_LOGIN_ID);
		sp.removeValue(KEY_AKAVPAU_);
		ClubCardStorage.clearClubCard(context);
	}
	
	/**
	 * Removes the same keys as clear but leaves the club card in place.
	 */
	public static void clearWithOutClubCard(Context context) {
		SecurePreferences sp = getStorage(context);
		sp.removeValue(KEY_REMEMBERME);
		sp.removeValue(KEY_MAILIFY_TOKEN);
		sp.removeValue(KEY_HMSAUTH);
		sp.removeValue(KEY_GREETING);
		sp.removeValue(KEY_USERNAME);
		sp.removeValue(KEY_NBRLOYALTYPOINTS);
		sp.removeValue(KEY_HAS_APPLIED_FOR_LOYALTY);
		sp.removeValue(KEY_IS_LOYALTY_MEMBER);
		sp.removeValue(KEY_JUST_JOINED_LOYALTY);
		sp.removeValue(KEY_EMAIL_DOUBLE_OPT_IN_CONFIRMATION_REQUIRED);
		sp.removeValue(KEY_CLUB_DOUBLE_OPT_IN_REQUIRED);
		sp.removeValue(KEY_FASHION_NEWS_DOUBLE_OPT_IN_REQUIRED);
		sp.removeValue(KEY_LOGIN_ID);
		sp.removeValue(KEY_AKAVPAU_);
	}
	
	/**
	 * Builds the store once, from the application context so that the static field holds no
	 * Activity, with a key string made from the sLoginTokens bytes; each later call returns that
	 * same instance whatever context is passed.
	 */
	static SecurePreferences getStorage(Context context) {
		if (sSecurePreference == null) {
			sSecurePreference = new SecurePreferences(
					context.getApplicationContext(), SHARED_PREFERENCES,
					new String(sLoginTokens), true);
		}
		return sSecurePreference;
	}

	/**
	 * Removes only the login id and leaves every other entry in place.
	 */
	public static void clearLoginId(Context context) {
		getStorage(context).removeValue(KEY_LOGIN_ID);
		
	}
	
	/**
	 * Same null-removes pattern as the other text setters; both clear methods also delete this
	 * token.
	 */
	public static void setMailifyToken(Context context, String mailifyToken) {
		SecurePreferences preferences = getStorage(context);
		if (mailifyToken == null) {
			preferences.removeValue(KEY_MAILIFY_TOKEN);
		} else {
			preferences.put(KEY_MAILIFY_TOKEN, mailifyToken);
		}
	}
	
	public static String getMailifyToken(Context context) {
		return getStorage(context).getString(KEY_MAILIFY_TOKEN);
	}
	
	/**
	 * Null removes the entry and any other value replaces it; both clear methods also delete it.
	 */
	public static void setAkavpau_(Context context, String akavpau_){
		SecurePreferences sp = getStorage(context);
		if(akavpau_ == null) sp.removeValue(KEY_AKAVPAU_);
		else sp.put(KEY_AKAVPAU_, akavpau_);
	}
	
	public static String getAkavpau_(Context context){
		return getStorage(context).getString(KEY_AKAVPAU_);
	}
}
