// Stand-in for Play services' GooglePlayServicesRepairableException (shrunk name m; Play services
// are not served by any registry).
package com.google.android.gms.common;

public class m extends Exception {
    public m(String message) {
        super(message);
    }
}
