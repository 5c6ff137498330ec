/*
 * Implemented by text models that carry a font face name.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

public interface FontFaceable {

    String getFontFace();
}
