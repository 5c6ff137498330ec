/*
 * Maps the JSON font style names to string resource IDs that name the font to load.
 * getFontResource returns the ID, not the text.
 */
package com.hm.cms.util;

import com.google.gson.annotations.SerializedName;
import com.hm.R;

public enum TextStyle {
    @SerializedName("serif")
    SERIF(R.string.font_serif_display_regular),

    @SerializedName("sansSerif")
    SANS_SERIF(R.string.font_demi_bold);

    TextStyle(int fontResource) {
        this.mFontResource = fontResource;
    }

    private int mFontResource;

    public int getFontResource() {
        return this.mFontResource;
    }

}
