/*
 * Holds one mutable string, null until setText is called; getText returns whatever was last set.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

/**
 * A text of a story overlay; the headline, preamble and vignette add their font settings to it.
 */
public class TextModel {

    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }
}
