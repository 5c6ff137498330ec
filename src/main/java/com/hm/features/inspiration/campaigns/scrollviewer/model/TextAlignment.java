package com.hm.features.inspiration.campaigns.scrollviewer.model;

import android.view.Gravity;

/**
 * Defines text alignment.
 */
public enum TextAlignment {

    /**
     * Left aligned: Gravity.LEFT
     */
    LEFT(Gravity.LEFT),

    /**
     * Center aligned: Gravity.CENTER
     */
    CENTER(Gravity.CENTER),

    /**
     * Right aligned: Gravity.RIGHT
     */
    RIGHT(Gravity.RIGHT);

    /**
     * Holds the android.view.Gravity constant passed by each value, returned by asGravity for use
     * wherever a gravity int is expected.
     */
    private final int mGravity;

    TextAlignment(int gravity) {
        mGravity = gravity;
    }

    public int asGravity() {
        return mGravity;
    }
}
