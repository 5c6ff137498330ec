/*
 * Four JSON-named text sizes, each holding integer resource IDs for the vignette, headline,
 * preamble and textOne sizes of a teaser. The getters return those IDs, not the sizes, so callers
 * resolve them through Resources.
 */
package com.hm.cms.util;

import com.google.gson.annotations.SerializedName;
import com.hm.R;

public enum TextSize {

    @SerializedName("small")
    SMALL(R.integer.teaser_vignette_small_size, R.integer.teaser_headline_small_size, R.integer.teaser_preamble_small_size,
            R.integer.teaser_textOne_small_size),

    @SerializedName("medium")
    MEDIUM(R.integer.teaser_vignette_medium_size, R.integer.teaser_headline_medium_size, R.integer.teaser_preamble_medium_size,
            R.integer.teaser_textOne_medium_size),

    @SerializedName("large")
    LARGE(R.integer.teaser_vignette_large_size, R.integer.teaser_headline_large_size, R.integer.teaser_preamble_large_size,
            R.integer.teaser_textOne_large_size),

    /**
     * The JSON name uses camel case "extraLarge", while the resource names use "extralarge".
     */
    @SerializedName("extraLarge")
    EXTRA_LARGE(R.integer.teaser_vignette_extralarge_size, R.integer.teaser_headline_extralarge_size,
            R.integer.teaser_preamble_extralarge_size, R.integer.teaser_textOne_extralarge_size);

    /**
     * These fields are final and set only in the constructor, in the argument order vignette,
     * headline, preamble, textOne. A new constant needs all four resources in that order.
     */
    private final int mVignetteSize;

    private final int mHeadlineSize;

    private final int mPreambleSize;

    private final int mTextOneSize;

    TextSize(int vignetteSize, int headlineSize, int preambleSize, int textOneSize) {
        this.mVignetteSize = vignetteSize;
        this.mHeadlineSize = headlineSize;
        this.mPreambleSize = preambleSize;
        this.mTextOneSize = textOneSize;
    }

    public int getVignetteSize() {
        return mVignetteSize;
    }

    public int getHeadlineSize() {
        return mHeadlineSize;
    }

    public int getPreambleSize() {
        return mPreambleSize;
    }

    public int getTextOneSize() {
        return mTextOneSize;
    }
}
