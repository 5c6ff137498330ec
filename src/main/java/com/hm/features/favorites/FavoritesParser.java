/*
 * Parses one Favorite JSON object with Gson, identity naming, for FavoritesManager to read once
 * the response arrives.
 */
package com.hm.features.favorites;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hm.scom.JsonHandler;

import org.json.JSONException;

class FavoritesParser implements JsonHandler {
    private Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
    /**
     * Null until handleJsonData runs, or when Gson returns null for empty input.
     */
    private Favorite mSingleFavorite;

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        mSingleFavorite = mGson.fromJson(jsonData, Favorite.class);
    }

    public Favorite getSingleFavorite(){
        return mSingleFavorite;
    }
}
