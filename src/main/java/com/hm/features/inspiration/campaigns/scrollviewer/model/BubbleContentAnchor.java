package com.hm.features.inspiration.campaigns.scrollviewer.model;

/**
 * Defines preferred position of the {@link CampaignViewerBubble} content.
 */
public enum BubbleContentAnchor {
  /**
   * Defines that preferred position is on the left side.
   */
  LEFT,

  /**
   * Defines that preferred position is on the right side.
   */
  RIGHT;
}
