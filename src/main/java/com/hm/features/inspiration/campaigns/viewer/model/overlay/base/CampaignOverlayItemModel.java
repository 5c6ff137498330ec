package com.hm.features.inspiration.campaigns.viewer.model.overlay.base;

/**
 * Model that describes the position of an overlay item in a campaign.
 */
public interface CampaignOverlayItemModel
{
    /**
     * Together with the vertical anchor, tells the renderer which point of the item sits at the
     * left and top position.
     */
    HorizontalAnchor getHorizontalAnchor();

    VerticalAnchor getVerticalAnchor();

    double getTop();

    double getLeft();
}
