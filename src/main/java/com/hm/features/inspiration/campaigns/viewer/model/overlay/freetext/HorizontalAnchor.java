/*
 * Horizontal positions against which a free text overlay can be anchored.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext;

public enum HorizontalAnchor {
    LEFT, CENTER, RIGHT
}
