/*
 * Parses a navigation JSON object into a new NavigationUrls holding four URLs, for customer info,
 * offer list, news list and event booking info. Each URL is read with JSONUtils.getString.
 * getNavigationUrls returns null until handleJsonData has parsed the JSON, and each call replaces
 * the previous result. Malformed JSON throws before the old result is replaced.
 */
package com.hm.features.loyalty.clubarea;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyNavParser implements JsonHandler {

	private JSONUtils mJSONUtils = new JSONUtils();
	private NavigationUrls mNavigationUrls;

	/**
	 * These keys are the JSON field names the backend response must use.
	 */
	private interface NavigationResultKeys {
		static final String KEY_CUSTOMER_INFO_URL = "customerInfo";
		static final String KEY_OFFER_LIST_URL = "offerList";
		static final String KEY_NEWS_LIST_URL = "newsList";
		static final String KEY_EVENT_BOOKING_INFO = "eventBookingInfo";
	}

	@Override
	public void handleJsonData(String jsonString) throws JSONException {
		JSONObject jsonObjectRoot = new JSONObject(jsonString);
		// A fresh object each call keeps values from an earlier response from carrying over.
		mNavigationUrls = new NavigationUrls();
		mNavigationUrls.setCustomerInfoUrl(mJSONUtils.getString(jsonObjectRoot, NavigationResultKeys.KEY_CUSTOMER_INFO_URL));
		mNavigationUrls.setOfferListUrl(mJSONUtils.getString(jsonObjectRoot, NavigationResultKeys.KEY_OFFER_LIST_URL));
		mNavigationUrls.setNewsListUrl(mJSONUtils.getString(jsonObjectRoot, NavigationResultKeys.KEY_NEWS_LIST_URL));
		mNavigationUrls.setEventBookingInfoUrl(mJSONUtils.getString(jsonObjectRoot, NavigationResultKeys.KEY_EVENT_BOOKING_INFO));
	}

	public NavigationUrls getNavigationUrls() {
		return mNavigationUrls;
	}
}
