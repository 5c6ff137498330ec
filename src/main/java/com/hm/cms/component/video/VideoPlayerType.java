/*
 * Picks the player for a video; Gson maps the JSON values "youtube" and "hmVideo" to these
 * constants.
 */
package com.hm.cms.component.video;

import com.google.gson.annotations.SerializedName;

public enum VideoPlayerType {

    @SerializedName(value = "youtube")
    YOUTUBE,

    @SerializedName(value = "hmVideo")
    HM_VIDEO
}
