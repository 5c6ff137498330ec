/*
 * Turns a gallery JSON response into an HMGalleryModel via Gson, which the media fragment reads
 * after a successful request. The getter returns null until handleJsonData has run.
 */
package com.hm.features.hmgallery.parser;

import com.google.gson.Gson;
import com.hm.features.hmgallery.data.HMGalleryModel;
import com.hm.scom.JsonHandler;

import org.json.JSONException;

public class HMGalleryParser implements JsonHandler {
    private HMGalleryModel mHmGalleryModel;


    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        Gson gson = new Gson();
        mHmGalleryModel = new HMGalleryModel();
        mHmGalleryModel = gson.fromJson(jsonData, HMGalleryModel.class);
    }

    public HMGalleryModel getHMGalleryModel() {
        return mHmGalleryModel;
    }
}
