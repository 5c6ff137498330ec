/*
 * Vertical positions against which a free text overlay can be anchored.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext;

public enum VerticalAnchor {
    TOP, MIDDLE, BOTTOM
}
