package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

/**
 * Text element whose font size can be set per element.
 */
public interface FontSizeable {

    /**
     * Get font size
     * @return size value
     */
    int getFontSize();
}
