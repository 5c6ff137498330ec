/*
 * One entry of the gallery's media array as Gson maps it: its id, its images block, its source
 * mapped to the enum through the serialized names of the constants, and the original width and
 * height kept as text.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;
import com.hm.features.hmgallery.galleryitem.GallerySourceType;

public class MediaModel {

    @SerializedName("id")
    private String mMediaID;
    @SerializedName("images")
    private ImagesModel mImagesModel;
    @SerializedName("source")
    private GallerySourceType.GallerySourceEnum mSource;
    /**
     * Kept as strings, so any numeric use must parse them.
     */
    @SerializedName("original_image_width")
    private String mOriginalImageWidth;
    @SerializedName("original_image_height")
    private String mOriginalImageHeight;

    public ImagesModel getImages() {
        return mImagesModel;
    }

    public String getMediaID() {
        return mMediaID;
    }

    public String getOriginalImageWidth() {
        return mOriginalImageWidth;
    }

    public String getOriginalImageHeight() {
        return mOriginalImageHeight;
    }

    public GallerySourceType.GallerySourceEnum getSource() {
        return mSource;
    }

}
