/*
 * Gson-mapped data object of a single gallery item, read by GallerySingleItemModel, which supplies
 * defaults for whatever is null here.
 */
package com.hm.features.hmgallery.data.singleitem;

import com.google.gson.annotations.SerializedName;
import com.hm.features.hmgallery.galleryitem.GallerySourceType;

public class DataSingleItemModel {

    /**
     * This field has no annotation, so Gson matches it by its own name and the JSON key must be
     * "images".
     */
    private ImagesSingleItemModel images;
    @SerializedName("_embedded")
    private EmbeddedSingleItemModel mEmbeddedSingelStreamModel;
    /**
     * Width and height arrive as strings and are parsed into the aspect ratio by
     * GallerySingleItemModel.
     */
    @SerializedName("original_image_width")
    private String imageWidth;
    @SerializedName("original_image_height")
    private String imageHeight;
    @SerializedName("source")
    private GallerySourceType.GallerySourceEnum mSource;
    @SerializedName("original_source")
    private String socialMediaUrl;


    public ImagesSingleItemModel getImages() {
        return images;
    }

    public EmbeddedSingleItemModel getEmbedded() {
        return mEmbeddedSingelStreamModel;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getSocialMediaUrl() {
        return socialMediaUrl;
    }

    public GallerySourceType.GallerySourceEnum getSource() {
        return mSource;
    }
}
