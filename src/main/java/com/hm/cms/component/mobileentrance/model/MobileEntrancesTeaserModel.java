/*
 * Plain data holder for one mobile entrance teaser: a headline, an in-app link, an image path and
 * the image's aspect ratio, with getters and setters. It implements MobileEntrancesType by
 * returning its own type field from getType. MobileEntrancesTeaserViewModel wraps an instance and
 * exposes these values to the page layer.
 */
package com.hm.cms.component.mobileentrance.model;

import com.hm.cms.component.mobileentrance.MobileEntrancesType;

public class MobileEntrancesTeaserModel implements MobileEntrancesType {

    /**
     * Only read, through getType; this class has no setter for it, so it stays null unless
     * assigned from outside this class.
     */
    private MobileEntrancesTypeEnum type;
    private String headline;
    private String appLink;
    private String imagePath;
    /**
     * A primitive float, so an unset ratio reads as 0.0f rather than null.
     */
    private float imageAspectRatio;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public float getImageAspectRatio() {
        return imageAspectRatio;
    }

    public void setImageAspectRatio(float imageAspectRatio) {
        this.imageAspectRatio = imageAspectRatio;
    }

    /**
     * The type field is not part of this text.
     */
    @Override
    public String toString() {
        return "MobileEntrancesTeaserModel{" +
                "headline='" + headline + '\'' +
                ", appLink='" + appLink + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageAspectRatio=" + imageAspectRatio +
                '}';
    }

    @Override
    public MobileEntrancesTypeEnum getType() {
        return type;
    }
}
