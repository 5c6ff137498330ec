/*
 * Bundles what one gallery pager page needs once both of its requests succeed: the product model
 * with article codes, the flattened item view model and the media id. MediaPagerAdapter builds it
 * after the product request returns and hands it to the page view. The fields are set only in the
 * constructor.
 */
package com.hm.features.hmgallery.galleryitem;

import com.hm.features.hmgallery.data.GalleryItemModelView;
import com.hm.features.hmgallery.data.GalleryItemProductModel;

class GalleryItemContainer {

    private GalleryItemModelView mGalleryItemModelView;
    private GalleryItemProductModel mGalleryItemProductModel;
    private String mGalleryItemID;

    public GalleryItemContainer(GalleryItemProductModel galleryItemProductModel, GalleryItemModelView galleryItemModel, String mediaID) {
        this.mGalleryItemProductModel = galleryItemProductModel;
        this.mGalleryItemModelView = galleryItemModel;
        this.mGalleryItemID = mediaID;
    }

    public GalleryItemProductModel getGalleryItemProductModel() {
        return mGalleryItemProductModel;
    }

    public GalleryItemModelView getGalleryItemModelView() {
        return mGalleryItemModelView;
    }

    public String getGalleryItemID() {
        return mGalleryItemID;
    }
}
