// Stand-in for Google Play services' LocationStatusCodes, not rebuilt.
package com.google.android.gms.location;

public class LocationStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
}
