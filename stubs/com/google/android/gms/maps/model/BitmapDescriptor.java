/*
 * Stand-in for the maps SDK's marker image (com.google.android.gms.maps.model.BitmapDescriptor), which
 * the stand-in map does not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
