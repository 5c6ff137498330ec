/*
 * Wraps the metadata object of a report-photo response; the two helpers read its code or message
 * and return null when the metadata block is absent.
 */
package com.hm.features.hmgallery.report.data;

import com.google.gson.annotations.SerializedName;

public class ReportPhotoModel {
    @SerializedName("metadata")
    private MetaDataModel mMetaDataModel;

    public MetaDataModel getMetaDataModel(){
        return mMetaDataModel;
    }

    /**
     * Returns null both when the metadata is missing and when its code is missing, so a caller
     * cannot tell these cases apart.
     */
    public String getMetaDataCode(){
        String code = null;
        MetaDataModel metaData = getMetaDataModel();
        if(metaData != null){
            code = metaData.getCode();
        }
        return code;
    }

    public String getMetaDataMsg() {
        String message = null;
        MetaDataModel metaData = getMetaDataModel();
        if (metaData != null) {
            message = metaData.getMessage();
        }
        return message;
    }
}
