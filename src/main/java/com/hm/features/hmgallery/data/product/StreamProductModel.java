/*
 * One product stream entry; only its "tag_based_key" is kept, and it is read as an article code.
 */
package com.hm.features.hmgallery.data.product;

import com.google.gson.annotations.SerializedName;

public class StreamProductModel {

    @SerializedName("tag_based_key")
    private String mTagbasedkey;

    public String getTagbasedkey() {
        return mTagbasedkey;
    }

}
