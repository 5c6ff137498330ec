/*
 * Nine anchor positions forming a three-by-three grid of vertical and horizontal placement. Gson
 * reads each from its camel-case JSON name, and each carries a combined Gravity value.
 */
package com.hm.cms.util;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;

public enum TextPosition {
    @SerializedName("topLeft")
    TOP_LEFT(Gravity.LEFT | Gravity.TOP, true),

    @SerializedName("topCenter")
    TOP_CENTER(Gravity.CENTER_HORIZONTAL | Gravity.TOP, false),

    @SerializedName("topRight")
    TOP_RIGHT(Gravity.RIGHT | Gravity.TOP, true),

    @SerializedName("centerLeft")
    CENTER_LEFT(Gravity.LEFT | Gravity.CENTER_VERTICAL, true),

    /**
     * Gravity.CENTER already combines horizontal and vertical centring.
     */
    @SerializedName("centerCenter")
    CENTER(Gravity.CENTER, false),

    @SerializedName("centerRight")
    CENTER_RIGHT(Gravity.RIGHT | Gravity.CENTER_VERTICAL, true),

    @SerializedName("bottomLeft")
    BOTTOM_LEFT(Gravity.LEFT | Gravity.BOTTOM, true),

    @SerializedName("bottomCenter")
    BOTTOM_CENTER(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, false),

    @SerializedName("bottomRight")
    BOTTOM_RIGHT(Gravity.RIGHT | Gravity.BOTTOM, true);

    /**
     * wrapText is true for the left and right columns and false for every horizontally centred
     * position. It is exposed through isWrapText.
     */
    TextPosition(int gravity, boolean wrapText) {
        this.mGravity = gravity;
        this.mWrapText = wrapText;
    }

    private int mGravity;

    private boolean mWrapText;

    public int getGravity() {
        return this.mGravity;
    }

    public boolean isWrapText() {
        return this.mWrapText;
    }
}
