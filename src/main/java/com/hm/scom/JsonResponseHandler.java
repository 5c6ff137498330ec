/*
 * Handles JSON responses. A non-2xx body is parsed as a backend error, a 2xx body goes to the
 * configured JsonHandler, and the outcome is returned as an HmRequest status code. Any recognized
 * error is kept in mHmError and returned by getErrorResponse.
 */
package com.hm.scom;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.hm.app.HMError;
import com.hm.utils.DebugUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;

public class JsonResponseHandler extends AbstractResponseHandler {

    private final JsonHandler mJsonHandler;
    private final Context mContext;
    private final String mUrl;

    private HMError mHmError;

    public JsonResponseHandler(Context context, JsonHandler jsonHandler, String url) {
        super(context);
        mContext = context;
        mJsonHandler = jsonHandler;
        mUrl = url;
    }

    @Override
    protected HMError getErrorResponse() {
        return mHmError;
    }

    @Override
    protected int processContent(Response response) throws IOException {
        // A null response gives FAIL and leaves mHmError untouched.
        if (response == null) {
            return HmRequest.STATUS_FAIL;
        }

        // Start by trying to parse an error message
        if (response.code() < 200 || response.code() >= 300) {
            // Runs only for status codes outside 200–299, and reads the body here, so the
            // JsonHandler below cannot read it again.
            try {
                String jsonString = response.body().string();
                JsonHmErrorParser jsonErrorParser = new JsonHmErrorParser();
                jsonErrorParser.handleJsonData(jsonString);
                mHmError = jsonErrorParser.getHMError();
                // A non-2xx body with no recognized error shape gives FAIL.
                if (mHmError == null) {
                    return HmRequest.STATUS_FAIL;
                }
            } catch (JSONException e) {
                DebugUtils.error("Error when trying to parse error message in JSON response", e);
                return HmRequest.STATUS_FAIL;
            }
        }

        // If we have an error in mHmError, we bail out before trying to use the JsonHandler
        if (mHmError != null) {
            // A recognized error returns OK with mHmError set; HmResponse.isSuccess still reports
            // failure because of the error. Example: a 404 with {"errorCode":12,"message":"x"}
            // returns OK and holds HMError(12, "x").
            return HmRequest.STATUS_OK;
        }

        // Otherwise we continue by handling the response in the JsonHandler
        try {
            // A handler that also implements JsonStreamHandler gets the unread ResponseBody, and
            // its string method is not called.
            if(mJsonHandler instanceof JsonStreamHandler) {
                ((JsonStreamHandler) mJsonHandler).handleJsonData(response.body());
            } else {
                String jsonString = response.body().string();
                mJsonHandler.handleJsonData(jsonString);
            }
        } catch (JSONException | JsonParseException e) {
            // Only JSON parse errors are caught; an IOException while reading the body propagates
            // to the caller.
            DebugUtils.error("Got JSON exception when parsing response from " + mUrl, e);
            return HmRequest.STATUS_FAIL;
        }
        return HmRequest.STATUS_OK;
    }
}
