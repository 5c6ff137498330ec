/*
 * Enumerates the four style variants a call-to-action group can carry.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.calltoaction;

public enum  CTAStyle {
    Style1,
    Style2,
    Style3,
    Style4
}
