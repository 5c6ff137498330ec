/*
 * Holds the "mobile" image URL that GallerySingleItemModel returns as its image URL.
 */
package com.hm.features.hmgallery.data.singleitem;

import com.google.gson.annotations.SerializedName;

public class ImagesSingleItemModel {
    @SerializedName("mobile")
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }
}
