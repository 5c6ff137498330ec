/*
 * Maps each text alignment to an Android Gravity value, read through asGravity when laying out
 * text.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext;

import android.view.Gravity;

public enum TextAlignment
{
    LEFT(Gravity.LEFT),
    CENTER(Gravity.CENTER),
    RIGHT(Gravity.RIGHT);

    /**
     * Fixed per constant at construction.
     */
    private final int mGravity;

    private TextAlignment(int gravity)
    {
        mGravity = gravity;
    }

    /**
     * @return the gravity matching this alignment
     */
    public int asGravity()
    {
        return mGravity;
    }
}
