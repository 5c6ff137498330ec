/*
 * Preamble text model that extends TextModel with a font face, exposed through FontFaceable.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

public class PreambleTextModel extends TextModel implements FontFaceable {

    private String mFontFace;

    @Override
    public String getFontFace() {
        return mFontFace;
    }

    public void setFontFace(String aFontFace) {
        mFontFace = aFontFace;
    }
}
