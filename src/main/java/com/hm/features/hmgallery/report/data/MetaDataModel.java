package com.hm.features.hmgallery.report.data;

import com.google.a.a.c;

/**
 * Status block of a report-photo response, mapped by the JSON keys "code", "message" and
 * "version".
 */
public class MetaDataModel {
    @c(a = "code")
    private String mCode;
    @c(a = "message")
    private String mMessage;
    @c(a = "version")
    private String mVersion;

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getVersion() {
        return mVersion;
    }
}
