package com.hm.cms.component.mobileentrance;

import com.google.a.a.c;

public interface MobileEntrancesType {

    /**
     * Annotation values are the serialized type names that map onto each constant.
     */
    enum MobileEntrancesTypeEnum {
        @c(a = "mobileEntrancesTeaser") MOBILE_ENTRANCES,
        @c(a = "myStyleEntranceTeaser") MY_STYLE_ENTRANCES
    }

    MobileEntrancesTypeEnum getType();

}
