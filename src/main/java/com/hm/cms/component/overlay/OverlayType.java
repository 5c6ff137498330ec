/*
 * Lets overlay models and views report their kind. Gson maps the lowercase JSON strings "video",
 * "standard" and "branding" to these constants.
 */
package com.hm.cms.component.overlay;

import com.google.gson.annotations.SerializedName;

public interface OverlayType {

    OverlayTypeEnum getType();

    enum OverlayTypeEnum {

        @SerializedName(value = "video")
        VIDEO,

        @SerializedName(value = "standard")
        STANDARD,

        @SerializedName(value = "branding")
        BRANDING

    }

}
