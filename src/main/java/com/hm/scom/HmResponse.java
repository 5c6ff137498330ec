package com.hm.scom;

import com.hm.app.HMError;

/**
 * An immutable response object for features using ECOM
 */
public class HmResponse {

    private int mStatus;
    private int mHttpStatusCode;
    private HMError mHMError;

    public HmResponse(int status, int httpStatusCode, HMError HMError) {
        mStatus = status;
        mHttpStatusCode = httpStatusCode;
        mHMError = HMError;
    }

    /**
     * Get the owning feature's custom parser response code. If no custom parser was used, consider
     * using {@linkplain #isSuccess()} instead
     * @return the parser status
     * @deprecated use {@linkplain #isSuccess()} instead
     */
    @Deprecated
    public int getStatus() {
        return mStatus;
    }

    /**
     * Get the HMError from this response if it was an error
     * @return null if the response was successful, the HMError otherwise
     */
    public HMError getHMError() {
        return mHMError;
    }

    /**
     * Get if the response was successful. This is true if there was no HMError, the internal status is
     * either OK or Warning and the http status code is in the range 200-299
     * @return true if the response was successful
     */
    public boolean isSuccess() {
        // All three must hold, e.g. STATUS_WARNING with HTTP 201 and no error counts as success,
        // while STATUS_OK with 304 does not.
        return mHMError == null &&
                (mStatus == HmRequest.STATUS_OK || mStatus == HmRequest.STATUS_WARNING) &&
                (mHttpStatusCode >= 200 && mHttpStatusCode < 300);
    }

    /**
     * Get if the response was not found
     * @return true if the resource wasn't found
     */
    public boolean isResourceNotFound() {
        // Only looks at the HTTP code, independent of isSuccess().
        return mHttpStatusCode == 404;
    }

    /**
     * Get if the response was correct but there was no content
     * @return true if there was no content
     */
    public boolean isNoContent() {
        // Also only the HTTP code; a 204 with status OK is still a success.
        return mHttpStatusCode == 204;
    }
}
