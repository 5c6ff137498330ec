/*
 * Carries the address of the overlay's video; OverlayVideoView plays it when it is not empty.
 */
package com.hm.cms.component.overlay;

/**
 * Video of a video overlay: the clip that OverlayVideoView plays in place, muted and looping.
 */
public class OverlayVideoModel {
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
