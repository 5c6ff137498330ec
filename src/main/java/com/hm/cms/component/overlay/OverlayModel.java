/*
 * Holds one overlay's content: an image, a background color and a flag for using it, metrics,
 * teaser text, a video and the overlay kind. It has no setters, so its fields are only set from
 * outside these methods, and each getter returns its field unchanged.
 */
package com.hm.cms.component.overlay;

public class OverlayModel implements OverlayType {

    private OverlayImageModel image;

    private String backgroundColor;

    private OverlayMetricsModel metrics;

    private OverlayTeaserTextModel teaserText;

    private Boolean useBackgroundColor;

    private OverlayVideoModel video;

    /**
     * Backs getType from the OverlayType interface, and is null if nothing assigned it.
     */
    private OverlayType.OverlayTypeEnum overlayType;


    public OverlayImageModel getImage() {
        return image;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public OverlayMetricsModel getMetrics() {
        return metrics;
    }

    public OverlayTeaserTextModel getTeaserText() {
        return teaserText;
    }

    public Boolean getUseBackgroundColor() {
        return useBackgroundColor;
    }

    public OverlayVideoModel getVideo() {
        return video;
    }

    @Override
    public OverlayType.OverlayTypeEnum getType() {
        return overlayType;
    }

}
