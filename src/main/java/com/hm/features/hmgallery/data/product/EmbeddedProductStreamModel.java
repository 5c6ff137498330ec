/*
 * Maps the "stream" array of product entries. GalleryItemProductModel iterates it to collect their
 * keys and skips it when it is null.
 */
package com.hm.features.hmgallery.data.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbeddedProductStreamModel {

    @SerializedName("stream")
    private List<StreamProductModel> mEmbeddedStreamModel;

    public List<StreamProductModel> getEmbeddedStreamModel() {
        return mEmbeddedStreamModel;
    }

}
