/*
 * Callback for Facebook requests: success with string values, or failure with an error type and
 * its cause.
 */
package com.hm.sharing.facebook;

public interface FacebookRequestListener {
    
    /* Error Types */
    public static final int ERROR_PARSE = 1;
    public static final int ERROR_FACEBOOK = 2;
    public static final int ERROR_OTHER = 3;
    
    void onSuccess(String... params);
    
    void onFail(int errorType, Throwable e);

}
