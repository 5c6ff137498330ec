/*
 * Stand-in for the maps SDK's bounds (com.google.android.gms.maps.model.LatLngBounds): the
 * smallest box holding the points given to its builder a_2 (a(point) includes one, a() builds).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.a + northeast.a) / 2, (southwest.b + northeast.b) / 2);
    }

    public boolean contains(LatLng point) {
        return point.a >= southwest.a && point.a <= northeast.a && point.b >= southwest.b && point.b <= northeast.b;
    }

    public static final class a_2 {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public a_2 a(LatLng point) {
            mSouth = Math.min(mSouth, point.a);
            mNorth = Math.max(mNorth, point.a);
            mWest = Math.min(mWest, point.b);
            mEast = Math.max(mEast, point.b);
            return this;
        }

        public LatLngBounds a() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
