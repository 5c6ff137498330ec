/*
 * Maps the "_embedded" object of a product response, which carries the stream of product entries.
 */
package com.hm.features.hmgallery.data.product;

import com.google.gson.annotations.SerializedName;

public class DataProductModel {

    @SerializedName("_embedded")
    private EmbeddedProductStreamModel mEmbeddedModel;

    public EmbeddedProductStreamModel getEmbedded() {
        return mEmbeddedModel;
    }

}
