/*
 * Parses a JSON array of favorites with Gson into the list that FavoritesManager.listFavorites
 * reads after a successful request. Identity naming means JSON keys must match Favorite's field
 * names unless annotated.
 */
package com.hm.features.favorites;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hm.scom.JsonHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

class FavoritesListParser implements JsonHandler {

    /**
     * Starts empty so getFavoritesList gives an empty list if handleJsonData never ran.
     */
    private List<Favorite> mFavoriteList = new ArrayList<>();
    private Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        Type listType = new TypeToken<List<Favorite>>() {}.getType();
        // Gson returns null for empty input, which is why the getter guards against null.
        mFavoriteList = mGson.fromJson(jsonData, listType);
    }

    List<Favorite> getFavoritesList() {
        // Never returns null.
        return mFavoriteList != null ? mFavoriteList : Collections.<Favorite>emptyList();
    }
}
