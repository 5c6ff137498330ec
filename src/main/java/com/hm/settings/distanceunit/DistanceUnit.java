/*
 * A static relay between the unit rows and the screen that shows them. The listener is held in one
 * static field, so the last one registered receives every selection, and a selection made with
 * none registered is dropped.
 */
package com.hm.settings.distanceunit;

/**
 * The distance units, numbered as DistanceUnitUtils stores them, and the listener that the unit
 * list tells of the user's choice.
 */
public final class DistanceUnit {

    /**
     * These values double as list row positions: the adapter compares positions with the stored
     * unit and selects by position.
     */
    public static final int KILOMETERS = 0;
    public static final int MILES = 1;

    public interface DistanceUnitSelectedListener {
        void onUnitSelected(int unit);
    }

    private static DistanceUnitSelectedListener sListener;

    private DistanceUnit() {
    }

    public static void setDistanceUnitSelectedListener(DistanceUnitSelectedListener listener) {
        sListener = listener;
    }

    /**
     * Package-private, so only classes in this package, such as the adapter, can report a
     * selection.
     */
    static void select(int unit) {
        if (sListener != null) {
            sListener.onUnitSelected(unit);
        }
    }
}
