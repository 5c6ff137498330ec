/*
 * Maps the JSON alignment names left, right and center, through Gson, onto Android horizontal
 * Gravity flags for text views.
 */
package com.hm.cms.util;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;

public enum TextAlignment {
    @SerializedName("left")
    LEFT(Gravity.LEFT),

    @SerializedName("right")
    RIGHT(Gravity.RIGHT),

    @SerializedName("center")
    CENTER(Gravity.CENTER_HORIZONTAL);

    private int gravity;

    TextAlignment(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return this.gravity;
    }
}
