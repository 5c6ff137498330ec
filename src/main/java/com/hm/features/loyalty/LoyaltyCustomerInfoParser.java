/*
 * Parses the customer info JSON response and writes the club card id and the points balance into
 * app storage through ClubCardStorage and LoginUtils. Malformed JSON throws out of handleJsonData.
 * A missing key only logs a warning and passes null on.
 */
package com.hm.features.loyalty;

import android.content.Context;

import com.hm.login.LoginUtils;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCustomerInfoParser implements JsonHandler {
    private static final String KEY_CLUB_CARD_ID = "clid";
    private static final String KEY_POINTS_BALANCE = "pointsBalance";

    private String mClubCardId;
    private String mPointsBalance;

    private Context mContext;

    public LoyaltyCustomerInfoParser(Context context) {
        mContext = context;
    }

    @Override
    public void handleJsonData(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        
        mClubCardId = getString(jsonObject, KEY_CLUB_CARD_ID);
        ClubCardStorage.setClubCard(mContext, mClubCardId);

        mPointsBalance = getString(jsonObject, KEY_POINTS_BALANCE);
        LoginUtils.setNbrLoyaltyPoints(mContext, mPointsBalance);

    }

    /**
     * Returns null instead of throwing when the key is absent, so one missing field does not stop
     * the other field from being stored.
     */
    private String getString(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException jsonException) {
            // Seems we got no or invalid data, Log and continue.
            DebugUtils.warn("Could not parse: " + key);
        }
        return value;
    }
}
