/*
 * Maps the "next" entry of a "_links" block to the model that holds its href.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

public class HrefLinksModel {

    @SerializedName("next")
    private NextHrefLinkModel mNextHrefLinkModel;

    public NextHrefLinkModel getNextLinkModel() {
        return mNextHrefLinkModel;
    }

}
