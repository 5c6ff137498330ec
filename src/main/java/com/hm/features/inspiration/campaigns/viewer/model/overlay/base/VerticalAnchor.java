/*
 * Vertical alignment choices for overlay items: top, middle or bottom.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.base;

public enum VerticalAnchor
{
    TOP,
    MIDDLE,
    BOTTOM;

    private VerticalAnchor()
    {
    }
}
