/*
 * Parses the customer-info JSON and stores the club card id through ClubCardStorage and the points
 * balance through UserInfo, also keeping both in fields. A missing key gets stored as null.
 * Malformed JSON throws from the JSONObject constructor before anything is stored.
 */
package com.hm.features.loyalty.clubarea;

import android.content.Context;

import com.hm.features.loyalty.ClubCardStorage;
import com.hm.login.UserInfo;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCustomerInfoParser implements JsonHandler {

	private static final String KEY_POINTS_BALANCE = "pointsBalance";
	private static final String KEY_CLUB_CARD_ID = "clid";

	private Context mContext;
	private String mClubCardId;
	private String mPointsBalance;

	public LoyaltyCustomerInfoParser(Context context) {
		mContext = context;
	}

	@Override
	public void handleJsonData(String jsonString) throws JSONException {

		JSONObject jsonObjectAll = new JSONObject(jsonString);

		mClubCardId = getString(jsonObjectAll, KEY_CLUB_CARD_ID);
		// The id is stored even when null, which overwrites any earlier card id.
		ClubCardStorage.setClubCard(mContext, mClubCardId);

		mPointsBalance = getString(jsonObjectAll, KEY_POINTS_BALANCE);
		UserInfo.setNbrLoyaltyPoints(mContext, mPointsBalance);
	}

	private String getString(final JSONObject jsonObjectAll, final String key) {
		String description = null;
		try {
			// JSONObject.getString throws for a missing key. That exception is logged here and
			// null is returned instead.
			description = jsonObjectAll.getString(key);
		} catch (JSONException e) {
			DebugUtils.warn("Could not parse: " + key);
		}
		return description;
	}
}
