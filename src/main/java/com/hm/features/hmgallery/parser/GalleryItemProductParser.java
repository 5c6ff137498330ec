/*
 * Deserializes a JSON response into a GalleryItemProductModel with Gson and holds it. The getter
 * getGalleryItemModel returns that product model, or null before handleJsonData has run.
 */
package com.hm.features.hmgallery.parser;

import com.google.gson.Gson;
import com.hm.features.hmgallery.data.GalleryItemProductModel;
import com.hm.scom.JsonHandler;

import org.json.JSONException;

public class GalleryItemProductParser implements JsonHandler {
    private GalleryItemProductModel mGalleryItemProductModel;

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        mGalleryItemProductModel = new Gson().fromJson(jsonData, GalleryItemProductModel.class);
    }

    public GalleryItemProductModel getGalleryItemModel() {
        return mGalleryItemProductModel;
    }

}
