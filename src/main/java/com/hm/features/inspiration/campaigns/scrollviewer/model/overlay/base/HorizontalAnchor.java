/*
 * Horizontal alignment choices for placing overlay content: left, center or right.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base;

public enum HorizontalAnchor {
    LEFT,
    CENTER,
    RIGHT
}
