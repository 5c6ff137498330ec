/*
 * Vertical alignment choices for placing overlay content: top, center or bottom.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base;

public enum VerticalAnchor {
    TOP,
    CENTER,
    BOTTOM
}
