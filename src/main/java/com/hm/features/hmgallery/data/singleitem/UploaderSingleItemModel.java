/*
 * Maps the uploader's "name" and "username". Both may be null, and GallerySingleItemModel turns
 * null into an empty string.
 */
package com.hm.features.hmgallery.data.singleitem;

import com.google.gson.annotations.SerializedName;

public class UploaderSingleItemModel {

    @SerializedName("name")
    private String mName;
    @SerializedName("username")
    private String mUsername;

    public String getName() {
        return mName;
    }

    public String getUsername() {
        return mUsername;
    }
}
