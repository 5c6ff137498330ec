/*
 * Deserializes a JSON response into a GallerySingleItemModel with Gson and keeps it for later
 * reading. The getter returns null until handleJsonData has run.
 */
package com.hm.features.hmgallery.parser;

import com.google.gson.Gson;
import com.hm.features.hmgallery.data.GallerySingleItemModel;
import com.hm.scom.JsonHandler;

import org.json.JSONException;

public class GalleryItemParser implements JsonHandler {
    private GallerySingleItemModel mGalleryItemModel;

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        mGalleryItemModel = new Gson().fromJson(jsonData, GallerySingleItemModel.class);
    }

    public GallerySingleItemModel getGalleryItemModel() {
        return mGalleryItemModel;
    }
}
