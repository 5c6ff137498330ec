/*
 * Gson-mapped product response for one gallery item. getArticleCodes walks data, then _embedded,
 * then stream, and collects the tag_based_key of each entry.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;
import com.hm.features.hmgallery.data.product.DataProductModel;
import com.hm.features.hmgallery.data.product.EmbeddedProductStreamModel;
import com.hm.features.hmgallery.data.product.StreamProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for Gallery DATA
 */
public class GalleryItemProductModel {


    @SerializedName("data")
    private DataProductModel mProductData;

    /**
     * A missing level leaves the list as it is. The keys are appended to the field list on every
     * call, and that same list is returned, so the caller also sees what earlier calls added.
     */
    public List<String> getArticleCodes() {
        if (mProductData != null && mProductData.getEmbedded() != null) {

            EmbeddedProductStreamModel embeddedProductStreamModel = mProductData.getEmbedded();
            if (mProductData.getEmbedded().getEmbeddedStreamModel() != null) {
                for (StreamProductModel streamProductModel : embeddedProductStreamModel.getEmbeddedStreamModel()) {
                    mArticleCodes.add(streamProductModel.getTagbasedkey());
                }
            }
        }
        return mArticleCodes;
    }

    private List<String> mArticleCodes = new ArrayList<>();
}
