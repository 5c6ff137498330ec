/*
 * Deserializes a report-photo JSON response with Gson into a ReportPhotoModel and holds it for
 * getReportPhotoModel, which callers read once the request completes. It returns null before
 * parsing.
 */
package com.hm.features.hmgallery.report.parser;

import com.google.gson.Gson;
import com.hm.features.hmgallery.report.data.ReportPhotoModel;
import com.hm.scom.JsonHandler;

import org.json.JSONException;

public class ReportPhotoParser implements JsonHandler {
    private ReportPhotoModel mReportPhotoModel;

    @Override
    public void handleJsonData(String jsonData) throws JSONException {
        Gson gson = new Gson();
        mReportPhotoModel = new ReportPhotoModel();
        mReportPhotoModel = gson.fromJson(jsonData, ReportPhotoModel.class);
    }

    public ReportPhotoModel getReportPhotoModel() {
        return mReportPhotoModel;
    }
}
