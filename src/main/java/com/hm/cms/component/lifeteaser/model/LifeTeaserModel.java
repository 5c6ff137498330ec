/*
 * Describes one life teaser: its headline, vignette, link and link text, three image sizes with
 * one aspect ratio, and promotion tracking fields. The text, link, image and ratio fields each
 * have a getter and a setter. The three promotion fields have only getters, and no method in this
 * class assigns them.
 */
package com.hm.cms.component.lifeteaser.model;

public class LifeTeaserModel {

    private String headline;
    private String vignette;
    private String link;
    private String linkText;
    private String smallImage;
    private String mediumImage;
    private String largeImage;
    /**
     * A primitive float, so it is 0 when never set and can never be null.
     */
    private float imageAspectRatio;
    private String promotionId;
    private String promotionName;
    private String promotionCreative;

    /**
     * Since nothing in this class writes the promotion fields, these getters return null unless
     * the field was filled by some other means.
     */
    public String getPromotionCreative() {
        return promotionCreative;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getVignette() {
        return vignette;
    }

    public void setVignette(String vignette) {
        this.vignette = vignette;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public float getImageAspectRatio() {
        return imageAspectRatio;
    }

    public void setImageAspectRatio(float imageAspectRatio) {
        this.imageAspectRatio = imageAspectRatio;
    }

    @Override
    public String toString() {
        // The label printed is LifeTeaserViewModel, and the three promotion fields are left out of
        // the string.
        return "LifeTeaserViewModel{" +
                "headline='" + headline + '\'' +
                ", vignette='" + vignette + '\'' +
                ", link='" + link + '\'' +
                ", linkText='" + linkText + '\'' +
                ", smallImage='" + smallImage + '\'' +
                ", mediumImage='" + mediumImage + '\'' +
                ", largeImage='" + largeImage + '\'' +
                ", imageAspectRatio=" + imageAspectRatio +
                '}';
    }
}
