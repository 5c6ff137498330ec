/*
 * Holds the "mobile" image URL, exposed under the name thumbnail.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

public class ImagesModel {
    @SerializedName("mobile")
    private String mThumbnail;

    public String getThumbnail() {
        return mThumbnail;
    }
}
