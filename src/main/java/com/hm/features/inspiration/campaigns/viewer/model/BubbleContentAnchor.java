/*
 * Side, left or right, where a bubble's content is anchored.
 */
package com.hm.features.inspiration.campaigns.viewer.model;

public enum BubbleContentAnchor {
    LEFT,
    RIGHT
}
