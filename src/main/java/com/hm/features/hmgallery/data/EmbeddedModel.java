/*
 * Holds the "media" array as Gson maps it, and hands back that same list.
 */
package com.hm.features.hmgallery.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbeddedModel {

    @SerializedName("media")
    private List<MediaModel> mMediaModel;

    public List<MediaModel> getMedia() {
        return mMediaModel;
    }
}
