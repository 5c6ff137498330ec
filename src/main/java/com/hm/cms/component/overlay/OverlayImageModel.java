/*
 * Describes an overlay image: an aspect ratio, an effect name and paths for four image sizes.
 * OverlayImageView reads only the mobile path and the aspect ratio.
 */
package com.hm.cms.component.overlay;

public class OverlayImageModel {

    /**
     * A primitive float, so it is 0 when never set.
     */
    private float aspectRatio;
    private String effect;
    private String largeImagePath;
    private String mediumImagePath;
    private String mobileImagePath;
    private String smallImagePath;

    public float getAspectRatio() {
        return aspectRatio;
    }

    public String getEffect() {
        return effect;
    }

    public String getLargeImagePath() {
        return largeImagePath;
    }

    public String getMediumImagePath() {
        return mediumImagePath;
    }

    public String getMobileImagePath() {
        return mobileImagePath;
    }

    public String getSmallImagePath() {
        return smallImagePath;
    }

}
