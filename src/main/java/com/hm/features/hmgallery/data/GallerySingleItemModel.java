/*
 * Gson-mapped response for one gallery item whose getters read the nested data object and put
 * defaults in place of most missing parts. A private helper finds the uploader through data,
 * _embedded and uploader for both name getters.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;
import com.hm.features.hmgallery.data.singleitem.DataSingleItemModel;
import com.hm.features.hmgallery.data.singleitem.EmbeddedSingleItemModel;
import com.hm.features.hmgallery.data.singleitem.UploaderSingleItemModel;
import com.hm.features.hmgallery.galleryitem.GallerySourceType;

/**
 * Container for Gallery DATA
 */
public class GallerySingleItemModel {

    @SerializedName("data")
    private DataSingleItemModel mData;


    public String getImageUrl() {
        // Returns an empty string when data or images are missing; the mobile URL itself may still
        // be null.
        return mData != null && mData.getImages() != null ? mData.getImages().getImageUrl() : "";
    }

    public GallerySourceType.GallerySourceEnum getGallerySource() {
        GallerySourceType.GallerySourceEnum gallerySource = GallerySourceType.GallerySourceEnum.UNKNOWN;
        // Falls back to UNKNOWN when data or its source is absent.
        return mData != null && mData.getSource() != null ? mData.getSource() : gallerySource;
    }

    public String getName() {
        if (getUploader() != null) {
            return getUploader().getName() != null ? getUploader().getName() : "";
        }
        return "";
    }

    public String getUserName() {
        if (getUploader() != null) {
            return getUploader().getUsername() != null ? getUploader().getUsername() : "";
        }
        return "";
    }

    public String getOriginalSourceUrl() {
        // Only a missing data object gives an empty string; a missing original_source comes back
        // as null.
        return mData != null ? mData.getSocialMediaUrl() : "";
    }

    /**
     * Divides width by height from the string fields, so 1080 and 1350 give 0.8. If either is
     * missing the ratio is 1/1, and text that Float.valueOf cannot parse returns 1.
     */
    public float getAspectRatio() {
        float width = 1f;
        float height = 1f;
        try {
            if (mData != null) {
                if (mData.getImageHeight() != null && mData.getImageWidth() != null) {
                    width = Float.valueOf(mData.getImageWidth());
                    height = Float.valueOf(mData.getImageHeight());
                }
            }
            return width / height;
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    private UploaderSingleItemModel getUploader() {
        if (mData != null && mData.getEmbedded() != null) {
            EmbeddedSingleItemModel embeddedModel = mData.getEmbedded();
            if (embeddedModel != null) {
                if (embeddedModel.getUploaderSingelModel() != null) {
                    return embeddedModel.getUploaderSingelModel();
                }
            }
        }
        return null;
    }
}
