/*
 * Holds the metadata block of a report-photo response: the code, message and version strings that
 * Gson fills from the annotated keys. A key absent from the JSON leaves its field null.
 */
package com.hm.features.hmgallery.report.data;

import com.google.gson.annotations.SerializedName;

public class MetaDataModel {
    @SerializedName("code")
    private String mCode;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("version")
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
