/*
 * Vignette text model that extends TextModel with an integer font size, exposed through
 * FontSizeable.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

public class VignetteTextModel extends TextModel implements FontSizeable {

    private int mFontSize;

    @Override
    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int aFontSize) {
        mFontSize = aFontSize;
    }
}
