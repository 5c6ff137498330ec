/*
 * Exposes the anchors and top/left offsets that position a campaign overlay item.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base;

public interface CampaignOverlayItemModel {
    HorizontalAnchor getHorizontalAnchor();

    VerticalAnchor getVerticalAnchor();

    double getTop();

    double getLeft();
}
