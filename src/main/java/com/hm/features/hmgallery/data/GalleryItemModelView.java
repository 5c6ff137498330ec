/*
 * Flattens a parsed single gallery item into plain values for display. The constructor copies each
 * value once from the GallerySingleItemModel getters, most of which already replace missing data
 * with defaults, and the getters return those copies. Later changes to the source model are not
 * seen here.
 */
package com.hm.features.hmgallery.data;

import com.hm.features.hmgallery.galleryitem.GallerySourceType;

public class GalleryItemModelView {

    private float mAspectRatio;
    private String mSocialMediaUrl;
    private String mUserId;
    private String mImageUrl;
    private String mUserName;
    private GallerySourceType.GallerySourceEnum mGallerySourceType;

    public GalleryItemModelView(GallerySingleItemModel galleryItemModel) {
        this.mGallerySourceType = galleryItemModel.getGallerySource();
        this.mAspectRatio = galleryItemModel.getAspectRatio();
        this.mImageUrl = galleryItemModel.getImageUrl();
        this.mSocialMediaUrl = galleryItemModel.getOriginalSourceUrl();
        // The user id takes the uploader's username, and the user name takes the uploader's
        // display name.
        this.mUserId = galleryItemModel.getUserName();
        this.mUserName = galleryItemModel.getName();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public String getSocialMediaUrl() {
        return mSocialMediaUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public GallerySourceType.GallerySourceEnum getGallerySourceType() {
        return mGallerySourceType;
    }
}
