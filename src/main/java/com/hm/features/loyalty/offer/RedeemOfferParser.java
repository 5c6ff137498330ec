/*
 * Parses the JSON body of a redeem request and keeps its numeric "result" field, which
 * RedeemOfferActivity compares with RESPONSE_OK. Text that is not a JSON object throws from
 * handleJsonData.
 */
package com.hm.features.loyalty.offer;

import com.hm.scom.JsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple parser for redeem offer requests
 */

public class RedeemOfferParser implements JsonHandler {

    public static final String STATUS_INTERESTED = "INTERESTED";
    public static final String STATUS_ACCEPTED = "ACCEPTED";

    public static final int RESPONSE_OK = 200;

    /**
     * Stays -1 when the result field is missing or not numeric.
     */
    private int mResultCode = -1;

    @Override
    public void handleJsonData(String jsonData) throws JSONException {

        JSONObject json = new JSONObject(jsonData);
        try {
            mResultCode = json.getInt("result");
        } catch (JSONException e) {
            // No usable result field; the result code stays -1
        }
    }

    public int getResultCode() {
        return mResultCode;
    }

}
