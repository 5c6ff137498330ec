/*
 * Gson-mapped gallery page that holds the media list and the link to the next page, both read
 * through the nested data object.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for Gallery DATA
 */
public class HMGalleryModel {

    @SerializedName("data")
    private DataModel mDataModel;

    /**
     * Gives a new empty list when data or _embedded is missing, but returns the parsed list,
     * possibly null, when _embedded exists.
     */
    public List<MediaModel> getMediaList() {
        List<MediaModel> mediaModels = new ArrayList<>();
        if (mDataModel != null) {
            EmbeddedModel embeddedModel = mDataModel.getEmbedded();
            if (embeddedModel != null) {
                mediaModels = embeddedModel.getMedia();
            }
        }
        return mediaModels;
    }

    public String getNextHrefLink() {
        if (mDataModel != null) {
            HrefLinksModel hrefLinksModel = mDataModel.getLinks();
            if (hrefLinksModel != null) {
                NextHrefLinkModel nextHrefLinkModel = hrefLinksModel.getNextLinkModel();
                if (nextHrefLinkModel != null)
                    return nextHrefLinkModel.getHrefLink();
            }
        }
        // Null when any of data, _links or next is absent.
        return null;
    }

}
