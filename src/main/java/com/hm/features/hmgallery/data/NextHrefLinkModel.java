/*
 * Holds the "href" string of a next link, which HMGalleryModel returns as the next page link.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

public class NextHrefLinkModel {

    @SerializedName("href")
    private String mHrefLink;

    public String getHrefLink() {
        return mHrefLink;
    }

}
