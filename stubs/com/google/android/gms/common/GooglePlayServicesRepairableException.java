// Stand-in for Play services' GooglePlayServicesRepairableException (Play services are not served
// by any registry).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
