// Stand-in for the Facebook SDK's DialogError (sign-in and sharing service, not served by any
// registry).
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
