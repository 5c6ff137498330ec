/*
 * Declares the two entrance teaser kinds and the getType contract; Gson maps the two serialized
 * names to the constants.
 */
package com.hm.cms.component.mobileentrance;

import com.google.gson.annotations.SerializedName;

public interface MobileEntrancesType {

    enum MobileEntrancesTypeEnum {
        @SerializedName(value = "mobileEntrancesTeaser") MOBILE_ENTRANCES,
        @SerializedName(value = "myStyleEntranceTeaser") MY_STYLE_ENTRANCES
    }

    MobileEntrancesTypeEnum getType();

}
