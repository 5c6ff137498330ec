package com.hm.cms.component.overlay;

import com.google.a.a.c;

/**
 * Serialized names map the JSON values "video", "standard" and "branding" to the enum values.
 */
public interface OverlayType {

    OverlayTypeEnum getType();

    enum OverlayTypeEnum {

        @c(a = "video")
        VIDEO,

        @c(a = "standard")
        STANDARD,

        @c(a = "branding")
        BRANDING

    }

}
