/*
 * Horizontal alignment choices for overlay items: left, center or right.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.base;

public enum HorizontalAnchor
{
    LEFT,
    CENTER,
    RIGHT;

    private HorizontalAnchor()
    {
    }
}
