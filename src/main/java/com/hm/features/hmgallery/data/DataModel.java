/*
 * Gson maps the "_links" and "_embedded" keys of a data object into these two fields, which plain
 * getters return.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

public class DataModel {

    @SerializedName("_links")
    private HrefLinksModel mLinks;
    @SerializedName("_embedded")
    private EmbeddedModel mEmbeddedModel;

    public HrefLinksModel getLinks() {
        return mLinks;
    }

    public EmbeddedModel getEmbedded() {
        return mEmbeddedModel;
    }

}
