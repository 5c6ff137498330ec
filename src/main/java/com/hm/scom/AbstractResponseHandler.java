/*
 * Turns a raw OkHttp response into an HmResponse. Site errors return result 3, codes -1 and 500
 * and any read exception return result 0, and otherwise stored headers are updated, the subclass
 * reads the body in processContent and its result is returned together with any error from
 * getErrorResponse.
 */
package com.hm.scom;

import android.content.Context;

import com.hm.app.HMError;
import com.hm.utils.DebugUtils;

import java.io.IOException;

import okhttp3.Response;

public abstract class AbstractResponseHandler {

    private final Context mContext;

    public AbstractResponseHandler(Context context) {
        mContext = context;
    }

    /**
     * The early returns leave the body open; the request that called this closes it afterwards.
     */
    public final HmResponse handleResponse(Response response) {

        if (SiteErrorUtil.isAnySiteError(response)) {
            return new HmResponse(3, response.code(), null);
        }

        int responseCode = response.code();
        if (responseCode == -1 || responseCode == 500) {
            return new HmResponse(0, response.code(), null);
        }

        HttpHeaderUtil.updateStoredHmHeaders(mContext, response);

        DebugUtils.log("Connection response code: ", response.code() + " " + response.message());
        try {
            int result = processContent(response);
            // Read only after processContent, so the error returned is whatever the subclass
            // recorded while reading the body.
            HMError hmError = getParsedHmErrorFromResponseBody();
            return new HmResponse(result, response.code(), hmError);
        } catch (IllegalStateException e) {
            DebugUtils.error("Got illegal state exception when retrieving content from response", e);
        } catch (IOException e) {
            DebugUtils.error("Got IO exception when retrieving content from response", e);
        } finally {
            response.body().close();
        }

        return new HmResponse(0, response.code(), null);
    }

    private HMError getParsedHmErrorFromResponseBody() {
        return getErrorResponse();
    }

    protected abstract int processContent(Response response) throws IOException;

    /**
     * Subclasses that record errors override this; the default does nothing but log a warning
     * whose stack trace shows the caller.
     */
    protected void setErrorResponse(HMError errorResponse) {
        DebugUtils.warn("Surprising call to default *NOP* implementation of setErrorResponse", new RuntimeException("Stacktrace for logging purpose"));
    }

    protected abstract HMError getErrorResponse();

}
