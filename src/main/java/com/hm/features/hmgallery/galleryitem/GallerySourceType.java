/*
 * Lists the social sources a gallery item can come from; Gson maps "instagram" and "twitter" to
 * the first two constants.
 */
package com.hm.features.hmgallery.galleryitem;

import com.google.gson.annotations.SerializedName;

public interface GallerySourceType {

    enum GallerySourceEnum {
        @SerializedName("instagram") INSTAGRAM,
        @SerializedName("twitter") TWITTER,
        UNKNOWN
    }

    GallerySourceEnum getGallerySourceType();
}
