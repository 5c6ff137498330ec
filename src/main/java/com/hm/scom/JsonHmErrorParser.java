/*
 * Recognizes three JSON error shapes and turns the matching one into an HMError. The shapes are a
 * top-level errorCode with message, an "error" object with httpStatus and developerMsg, and a
 * "metadata" object with code and message. handleJsonData tests each shape in turn, and a later
 * match replaces an earlier one. getHMError returns the result, or null if nothing matched.
 */
package com.hm.scom;

import com.hm.app.HMError;
import com.hm.utils.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for different types of JSON error messages received from the back-end
 */
public class JsonHmErrorParser implements JsonHandler {

    private static final String ECOM_KEY_MESSAGE = "message";
    private static final String ECOM_KEY_ERROR_CODE = "errorCode";

    private static final String OLAPIC_ERROR_OBJECT = "metadata";
    private static final String AEM_ERROR_OBJECT = "error";

    private static final String OLAPIC_ERROR_CODE = "code";
    private static final String AEM_ERROR_CODE = "httpStatus";

    private static final String AEM_MESSAGE = "developerMsg";

    /**
     * Kept across calls, so a reused instance that matches nothing keeps the previous error.
     */
    private HMError mHMError;

    @Override
    public void handleJsonData(String data) throws JSONException {
        // Throws JSONException if the data is not a JSON object.
        JSONObject jsonObject = new JSONObject(data);
        JSONUtils jsonUtils = new JSONUtils();

        // Precedence example: {"errorCode":5,"message":"a","metadata":{"code":404,"message":"b"}}
        // matches both ECOM and Olapic, and ends as HMError(404, "b") because the Olapic check
        // runs last.
        if(isAEMError(jsonObject)) {
            mHMError = createAEMError(jsonObject, jsonUtils);
        }
        if(isECOMError(jsonObject)) {
            mHMError = createEcomError(jsonObject, jsonUtils);
        }
        if(isOlapicError(jsonObject)) {
            mHMError = createOlapicError(jsonObject, jsonUtils);
        }
    }

    private boolean isAEMError(JSONObject jsonObject) {
        // A body with both "error" and a top-level errorCode is treated as ECOM, not AEM.
        return jsonObject.has(AEM_ERROR_OBJECT) && !jsonObject.has(ECOM_KEY_ERROR_CODE);
    }

    private boolean isECOMError(JSONObject jsonObject) {
        return jsonObject.has(ECOM_KEY_ERROR_CODE) && jsonObject.has(ECOM_KEY_MESSAGE);
    }

    private boolean isOlapicError(JSONObject jsonObject) {
        return jsonObject.has(OLAPIC_ERROR_OBJECT);
    }

    private HMError createAEMError(JSONObject jsonObject, JSONUtils jsonUtils) throws JSONException {
        // Throws JSONException if "error" is present but is not an object.
        JSONObject errorObject = jsonObject.getJSONObject(AEM_ERROR_OBJECT);
        int errorCode = jsonUtils.getInt(errorObject, AEM_ERROR_CODE);
        String message = jsonUtils.getString(errorObject, AEM_MESSAGE);
        return new HMError(errorCode, message);
    }

    private HMError createEcomError(JSONObject jsonObject, JSONUtils jsonUtils) {
        int errorCode = jsonUtils.getInt(jsonObject, ECOM_KEY_ERROR_CODE);
        String message = jsonUtils.getString(jsonObject, ECOM_KEY_MESSAGE);
        return new HMError(errorCode, message);
    }

    private HMError createOlapicError(JSONObject jsonObject, JSONUtils jsonUtils) throws JSONException {
        // Throws JSONException if "metadata" is present but is not an object.
        JSONObject errorObject = jsonObject.getJSONObject(OLAPIC_ERROR_OBJECT);
        int errorCode = jsonUtils.getInt(errorObject, OLAPIC_ERROR_CODE);
        String message = jsonUtils.getString(errorObject, ECOM_KEY_MESSAGE);
        return new HMError(errorCode, message);
    }

    public HMError getHMError(){
        return mHMError;
    }
}
