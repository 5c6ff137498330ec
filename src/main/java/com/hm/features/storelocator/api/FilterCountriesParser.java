/*
 * Parses the store-country list response into StoreLocatorFilter objects that pair each country id
 * with its name. It is given to a request as its JsonHandler. handleJsonData fills the list and
 * getCountries returns it, so getCountries returns null before any parse.
 */
package com.hm.features.storelocator.api;

import com.hm.features.storelocator.api.model.StoreLocatorFilter;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCountriesParser implements JsonHandler {
    private static final String KEY_STORE_COUNTRIES_RESPONSE = "storeCountriesResponse";
    private static final String KEY_COUNTRIES_RESPONSE = "countries";
    private static final String KEY_COUNTRY_RESPONSE = "storeCountry";
    private static final String KEY_COUNTRY_ID_RESPONSE = "countryId";
    private static final String KEY_NAME_RESPONSE = "name";

    private ArrayList<StoreLocatorFilter> mCountries;

    @Override
    public void handleJsonData(String jsonString) throws JSONException {
        JSONUtils jsonUtils = new JSONUtils();

        // Malformed text throws JSONException from the org.json constructor before the list is
        // replaced.
        JSONObject responseJsonObject = new JSONObject(jsonString);
        mCountries = new ArrayList<>();

        // Walks storeCountriesResponse, then countries, then the storeCountry array. The same
        // variable is reused for the inner object.
        JSONObject storeCountriesResponse = jsonUtils.getJSONObject(responseJsonObject,
                KEY_STORE_COUNTRIES_RESPONSE);
        storeCountriesResponse = jsonUtils.getJSONObject(storeCountriesResponse,
                KEY_COUNTRIES_RESPONSE);
        JSONArray countriesArray = jsonUtils.getJSONArray(storeCountriesResponse,
                KEY_COUNTRY_RESPONSE);
        for (int i = 0; i < countriesArray.length(); i++) {
            JSONObject countryJsonObject = jsonUtils.getJSONObject(countriesArray, i);
            // The filter takes the id first, then the display name.
            StoreLocatorFilter country = new StoreLocatorFilter(
                    jsonUtils.getString(countryJsonObject, KEY_COUNTRY_ID_RESPONSE),
                    jsonUtils.getString(countryJsonObject, KEY_NAME_RESPONSE)
            );
            mCountries.add(country);
        }
    }

    public ArrayList<StoreLocatorFilter> getCountries() {
        return mCountries;
    }
}
