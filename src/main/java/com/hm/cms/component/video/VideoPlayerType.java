package com.hm.cms.component.video;

import com.google.a.a.c;

public enum VideoPlayerType {

    /**
     * The annotation value is the serialized name this constant is matched against in the CMS
     * data.
     */
    @c(a = "youtube")
    YOUTUBE,

    @c(a = "hmVideo")
    HM_VIDEO
}
