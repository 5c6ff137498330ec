/*
 * Holds the result of a login call as plain fields filled through setters, with a few checks
 * worked out from them. The login state is a string compared against the constants below, and both
 * isLoginSuccessful and isLogoutSuccessful accept only SUCCESS. Locales are appended one at a time
 * and read back by index through three parallel getters. The bag merge, newsletter and bag count
 * answers depend on field defaults and on number or string tests rather than on stored flags.
 */
package com.hm.login;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginResponse {

	/**
	 * Possible login state strings. Only SUCCESS makes isLoginSuccessful or isLogoutSuccessful
	 * return true, so a state of SUCCESS_TEMP_PASSWORD counts as not successful there.
	 */
	public static final String MIGRATION_NEEDS_COMPLETION = "MIGRATION_NEEDS_COMPLETION";
	public static final String MIGRATION_FAILED = "MIGRATION_FAILED";
	public static final String INSECURE_PASSWORD = "FAILURE_INSECURE_PASSWORD";
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";
	public static final String LOCKED = "FAILURE_ACCOUNT_LOCKED";
	public static final String TEMP_PASSWORD = "SUCCESS_TEMP_PASSWORD";

	public enum LoyaltyMembershipStatus {
		SUBSCRIBER, INITIAL, FULL;
	}

	/**
	 * One entry of mLocales, holding three strings fixed at construction. Being a private inner
	 * class, it is reached only through addLocale and the index getters.
	 */
	private class Locale {
		public final String name;
		public final String localeCode;
		public final String languageCode;

		public Locale(String name, String localeCode, String languageCode) {
			this.name = name;
			this.localeCode = localeCode;
			this.languageCode = languageCode;
		}
	}

	private String mLoginState;
	private String mGender;
	private String mAge;
	private String mPostalCode;
	private String mCity;
	/**
	 * Starts as "false", so isNewsletterSubscriber returns false until a status is set.
	 */
	private String mNewsletterStatus = "false";
	private String mInfo;
	private String mMessage;
	private String mRegion;
	private String mRememberMeCode;
	private String mMailifyToken;
	private String mCountryName;
	private String mCustomerCountryIsoCode;

	private boolean mEmailDoubleOptInConfirmationRequired;
	private boolean mClubDoubleOptInRequired;
	private boolean mFashionNewsDoubleOptInRequired;
	private boolean mIsClubMember;
	private boolean mCataloguePermitted;
	private boolean mHasChildren;

	private String mBpId;
	private String mTempPasswordToken;
	private String mCountryCode;
	private String mBagId;
	/**
	 * Starts at -1 rather than 0, and getBagCount returns -1 until setBagCount is called, which
	 * keeps an unset count apart from an empty bag.
	 */
	private int mBagCount = -1;
	/**
	 * Defaults to 0, which wasBagMerged reads as a merge of zero items; only negative values mean
	 * no merge.
	 */
	private int mMergeStatus;
	private String mUsername;
	private String mLoginId;
	private String mCustomerId;
	private String mEmail;
	private boolean mIsMailifyNeeded = false;
	private int mPoints;
	private int mChildrenCount;
	private boolean mIsLoyaltyMember = false;
	private boolean mIsLoyaltyMembershipPending;
	private String[] mChildrenBirthYears;
	private String mSpotlightOfferMessage;
	private String mLoyaltyId;
	private String mPointsExpiring;
	private String mPointsExpiringDate;

	/**
	 * Filled only by addLocale in call order. Nothing here removes entries, so an index keeps
	 * pointing at the same locale.
	 */
	private List<Locale> mLocales = new ArrayList<Locale>();
	/**
	 * Null until setLoyaltyClubMembershipStatus is called.
	 */
	private LoyaltyMembershipStatus mLoyaltyClubMembershipStatus;
	private String mUserFirstName;

	private String mMailifyUsernameSuggestion;

	public String getMailifyUsernameSuggestion() {
		return mMailifyUsernameSuggestion;
	}

	public void setMailifyUsernameSuggestion(String mailifyUsernameSuggestion) {
		this.mMailifyUsernameSuggestion = mailifyUsernameSuggestion;
	}

	/**
	 * Protected, unlike most setters here, so the state can only be set from this package or a
	 * subclass.
	 */
	protected void setLoginState(String loginState) {
		mLoginState = loginState;
	}

	public String getLoginState() {
		// Turns both null and empty into "", so callers can compare the result without a null
		// check.
		return !TextUtils.isEmpty(mLoginState) ? mLoginState : "";
	}

	public boolean isClubMember() {
		return mIsClubMember;
	}

	public void setIsClubMember(boolean isClubMember) {
		mIsClubMember = isClubMember;

	}

	public String getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(String customerId) {
		mCustomerId = customerId;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		mInfo = info;
	}

	protected void setMessage(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setRemembermeKey(String rememberMeCode) {
		mRememberMeCode = rememberMeCode;
	}

	public String getRemembermeKey() {
		return mRememberMeCode;
	}

	public String getMailifyToken() {
		return mMailifyToken;
	}

	public void setMailifyToken(String mailifyToken) {
		mMailifyToken = mailifyToken;
	}

	protected void setLoginCountryDefaultName(String countryName) {
		mCountryName = countryName;
	}

	public String getLoginCountryDefaultName() {
		return mCountryName;
	}

	public String getCustomerCountryIsoCode() {
		return mCustomerCountryIsoCode;
	}

	public void setCustomerCountryIsoCode(String customerCountryIsoCode) {
		this.mCustomerCountryIsoCode = customerCountryIsoCode;
	}

	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String region) {
		mRegion = region;
	}

	public boolean isLoginSuccessful() {
		// The emptiness check guards the equals call against null. For example, null gives false,
		// "SUCCESS" gives true and "SUCCESS_TEMP_PASSWORD" gives false.
		return !TextUtils.isEmpty(mLoginState) ? mLoginState.equals(SUCCESS) : false;
	}

	public boolean isLogoutSuccessful() {
		// Same test as isLoginSuccessful, written with the constant first so that a null state
		// gives false without a separate check.
		return SUCCESS.equals(mLoginState);
	}

	public void addLocale(String name, String localeCode, String languageCode) {
		mLocales.add(new Locale(name, localeCode, languageCode));
	}

	public int getNbrOfLocales() {
		return mLocales.size();
	}

	/**
	 * Like the two getters below, reads the entry at index in addLocale order and throws
	 * IndexOutOfBoundsException for an index outside 0 to getNbrOfLocales() - 1.
	 */
	public String getLocaleName(int index) {
		return mLocales.get(index).name;
	}

	public String getLanguageCode(int index) {
		return mLocales.get(index).languageCode;
	}

	public String getLocaleCode(int index) {
		return mLocales.get(index).localeCode;
	}

	public boolean isEmailDoubleOptInConfirmationRequired() {
		return mEmailDoubleOptInConfirmationRequired;
	}

	public void setEmailDoubleOptInConfirmationRequired(boolean emailDoubleOptInConfirmationRequired) {
		mEmailDoubleOptInConfirmationRequired = emailDoubleOptInConfirmationRequired;
	}

	public boolean isClubDoubleOptInRequired() {
		return mClubDoubleOptInRequired;
	}

	public void setClubDoubleOptInRequired(boolean clubDoubleOptInRequired) {
		mClubDoubleOptInRequired = clubDoubleOptInRequired;
	}

	public boolean isFashionNewsDoubleOptInRequired() {
		return mFashionNewsDoubleOptInRequired;
	}

	public void setFashionNewsDoubleOptInRequired(boolean fashionNewsDoubleOptInRequired) {
		mFashionNewsDoubleOptInRequired = fashionNewsDoubleOptInRequired;
	}

	public String getBpId() {
		return mBpId;
	}

	public void setBpId(String bpId) {
		mBpId = bpId;
	}

	public boolean hasBpId() {
		// Only null counts as missing; an empty string still makes this true.
		return mBpId != null;
	}

	public void setLoyaltyClubMembershipStatus(LoyaltyMembershipStatus membershipStatus) {
		mLoyaltyClubMembershipStatus = membershipStatus;
	}

	public LoyaltyMembershipStatus getLoyaltyClubMembershipStatus() {
		return mLoyaltyClubMembershipStatus;
	}

	public void setTempPasswordToken(String tempPasswordToken) {
		mTempPasswordToken = tempPasswordToken;
	}

	public String getTempPasswordToken() {
		return mTempPasswordToken;
	}

	/**
	 * Pairs with getCountryCode, which returns the same field.
	 */
	public void setLoginCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setBagId(String bagId) {
		mBagId = bagId;
	}

	public String getBagId() {
		return mBagId;
	}

	public void setBagCount(int bagCount) {
		mBagCount = bagCount;
	}

	public int getBagCount() {
		return mBagCount;
	}

	/**
	 * Stores a first name. getGreeting returns it unchanged, with no greeting text added.
	 */
	public void setGreeting(String userFirstName) {
		mUserFirstName = userFirstName;
	}

	public String getGreeting() {
		return mUserFirstName;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setLoginId(String loginId) {
		mLoginId = loginId;
	}

	public String getLoginId() {
		return mLoginId;
	}

	public boolean isCataloguePermitted() {
		return mCataloguePermitted;
	}

	public void setCataloguePermitted(boolean clubCataloguePermitted) {
		mCataloguePermitted = clubCataloguePermitted;
	}

	public void setMergeStatus(int mergeStatus) {
		mMergeStatus = mergeStatus;
	}

	public int getMergeStatus() {
		return mMergeStatus;
	}

	public boolean wasBagMerged() {
		// Any value from 0 up counts as merged, including the default 0; for example, -1 gives
		// false.
		return mMergeStatus >= 0;
	}

	public int getMergedItemCount() {
		// Negative statuses become 0, so the count is never below zero. For example, 4 gives 4 and
		// -1 gives 0.
		return wasBagMerged() ? mMergeStatus : 0;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getAge() {
		return mAge;
	}

	public void setAge(String age) {
		mAge = age;
	}

	public String getNewsletterStatus() {
		return mNewsletterStatus;
	}

	public boolean isNewsletterSubscriber() {
		// Boolean.parseBoolean returns true only for "true" in any letter case. It returns false
		// for null or any other text, so "yes" gives false.
		return Boolean.parseBoolean(getNewsletterStatus());
	}

	public void setNewsletterStatus(String newsletterStatus) {
		mNewsletterStatus = newsletterStatus;
	}

	public String[] getChildrenBirthYears() {
		return mChildrenBirthYears;
	}

	public void setChildrenBirthYears(String[] childrenBirthYears) {
		// Keeps the caller's array itself, so later changes to that array show through
		// getChildrenBirthYears.
		mChildrenBirthYears = childrenBirthYears;
	}

	public void setHasChildren(boolean hasChildren) {
		mHasChildren = hasChildren;

	}

	public boolean hasChildren() {
		return mHasChildren;
	}

	public void setChildrenCount(int childrenCount) {
		mChildrenCount = childrenCount;
	}

	public int getChildrenCount() {
		return mChildrenCount;
	}

	public void setPointsBalance(int points) {
		mPoints = points;
	}

	public int getPointsBalance() {
		return mPoints;
	}

	public void setLoyaltyId(String loyaltyId) {
		mLoyaltyId = loyaltyId;
	}

	public String getLoyaltyId() {
		return mLoyaltyId;
	}

	public void setIsLoyaltyMember(boolean isLoyaltyMember) {
		mIsLoyaltyMember = isLoyaltyMember;
	}

	public boolean isLoyaltyMember() {
		return mIsLoyaltyMember;
	}

	public void setIsLoyaltyMembershipPending(boolean isLoyaltyMembershipPending) {
		mIsLoyaltyMembershipPending = isLoyaltyMembershipPending;
	}

	public boolean isLoyaltyMembershipPending() {
		return mIsLoyaltyMembershipPending;
	}

	public boolean isMailifyNeeded() {
		return mIsMailifyNeeded;
	}

	public void setIsMailifyNeeded(boolean isMailifyNeeded) {
		mIsMailifyNeeded = isMailifyNeeded;
	}

	public String getSpotlightOfferMessage() {
		return mSpotlightOfferMessage;
	}

	public void setSpotlightOfferMessage(String spotlightOfferMessage) {
		mSpotlightOfferMessage = spotlightOfferMessage;
	}

	/**
	 * Expiring points and their date are kept as raw strings, with no parsing into a number or a
	 * date.
	 */
	public void setPointsExpiring(String mPointsExpiring) {
		this.mPointsExpiring = mPointsExpiring;
	}

	public void setPointsExpiringDate(String mPointsExpiringDate) {
		this.mPointsExpiringDate = mPointsExpiringDate;
	}

	public String getPointsExpiring() {
		return mPointsExpiring;
	}

	public String getPointsExpiringDate() {
		return mPointsExpiringDate;
	}

}
