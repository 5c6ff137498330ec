/*
 * Reads the loyalty navigation JSON and keeps the customer info, offer list and news list URLs it
 * contains, which the getters then return. handleJsonData must run first; until then every getter
 * returns null.
 */
package com.hm.features.loyalty;

import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyNavParser implements JsonHandler
{
    private static final String KEY_CUSTOMER_INFO_URL = "customerInfo";
    private static final String KEY_OFFER_LIST_URL = "offerList";
    private static final String KEY_NEWS_LIST_URL = "newsList";

    private String mCustomerInfoUrl;
    private String mOfferListUrl;
    private String mNewsListUrl;

    @Override
    public void handleJsonData (final String data) throws JSONException
    {
        JSONObject rootObject = new JSONObject(data);
        mCustomerInfoUrl = getString(rootObject, KEY_CUSTOMER_INFO_URL);
        mOfferListUrl = getString(rootObject, KEY_OFFER_LIST_URL);
        mNewsListUrl = getString(rootObject, KEY_NEWS_LIST_URL);
    }

    /**
     * A missing key is logged and yields null instead of throwing, so one absent URL does not stop
     * the others being read. Only data that is not a JSON object makes handleJsonData throw.
     */
    private String getString (final JSONObject rootObject, final String key)
    {
        String string = null;
        try
        {
            string = rootObject.getString(key);
        }
        catch (JSONException e)
        {
            DebugUtils.warn("Could not parse: " + key);
        }
        return string;
    }

    public String getCustomerInfoUrl ()
    {
        return mCustomerInfoUrl;
    }

    public String getNewsListUrl ()
    {
        return mNewsListUrl;
    }

    public String getOfferListUrl ()
    {
        return mOfferListUrl;
    }
}
