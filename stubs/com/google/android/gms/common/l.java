// Stand-in for Play services' GooglePlayServicesNotAvailableException (shrunk name l; Play
// services are not served by any registry).
package com.google.android.gms.common;

public class l extends Exception {
    public final int errorCode;

    public l(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
