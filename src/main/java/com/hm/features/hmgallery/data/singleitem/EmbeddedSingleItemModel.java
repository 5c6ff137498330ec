/*
 * Maps the "uploader" object under a single item's "_embedded" block, the source of the uploader's
 * name and username.
 */
package com.hm.features.hmgallery.data.singleitem;

import com.google.gson.annotations.SerializedName;

public class EmbeddedSingleItemModel {

    @SerializedName("uploader")
    private UploaderSingleItemModel mUploaderSingelModels;

    public UploaderSingleItemModel getUploaderSingelModel() {
        return mUploaderSingelModels;
    }
}
