/*
 * Headline text model that adds a font face and an integer font size to the TextModel fields it
 * inherits.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

public class HeadlineTextModel extends TextModel implements FontFaceable, FontSizeable {

    private String mFontFace;
    private int mFontSize;

    @Override
    public String getFontFace() {
        return mFontFace;
    }

    public void setFontFace(String aFontFace) {
        mFontFace = aFontFace;
    }

    @Override
    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int aFontSize) {
        mFontSize = aFontSize;
    }
}
