package com.hm.scom;

/**
 * A simple callback interface for returning the result of an operation.
 */
public interface Callback {

    /**
     * Called when an operation is completed
     * @param response the result of the operation
     */
    void onResponse(HmResponse response);
}
