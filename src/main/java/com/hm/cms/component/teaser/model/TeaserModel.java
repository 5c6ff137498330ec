/*
 * Carries the content and styling values of one teaser: promotion identifiers for tracking, image
 * paths at three sizes, and colour and text layout values kept as strings. It also holds text
 * blocks and lists of call-to-action and price widget models. It is plain data with no logic, and
 * legal is the only private field with a setter. The text fields from preambleTop to countdownText
 * are public, so they can also be read or written directly. TeaserViewModel wraps one instance and
 * forwards many of these getters.
 */
package com.hm.cms.component.teaser.model;

import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.widget.model.PriceWidgetModel;

import java.util.ArrayList;
import java.util.List;

public class TeaserModel {

    /**
     * These three identifiers feed tracking: TeaserViewModel wraps each one in a one-element list.
     */
    private String promotionCreative;
    private String promotionName;
    private String promotionId;
    /**
     * Both aspect ratios default to 0f when never set, and no range is checked here.
     */
    private float aspectRatio;
    private float logoImageAspectRatio;
    private String type;
    private String textAlignment;
    /**
     * Defaults to false when unset.
     */
    private boolean useBackgroundColor;
    /**
     * The small, medium and large image paths have no default, so each may be null on its own.
     */
    private String smallImagePath;
    private String largeImagePath;
    private String mediumImagePath;
    /**
     * Colours, positions, sizes and styles are held as raw strings; this class does no parsing or
     * validation.
     */
    private String effectBackgroundColor;
    private String backgroundColor;
    private String textColor;
    private String textPosition;
    private String textSize;
    private String textStyle;
    private String ctaStyle;
    private String logoPath;
    private String effect;
    /**
     * Both lists start empty, and their getters return these same instances, so changes made
     * through a getter alter this model.
     */
    private List<CtaModel> ctas = new ArrayList<>();
    private List<PriceWidgetModel> widgets = new ArrayList<>();

    private String preset;
    /**
     * These text fields are public while the rest are private, so they can be assigned without
     * setters. Their getters return the same values.
     */
    public String preambleTop;
    public String preamble;
    public String preambleBottom;
    public String vignette;
    public String headline;
    public String textOne;
    public String textTwo;
    public String textThree;
    public String legal;
    /**
     * The countdown time and text are stored as given; their format is not checked here.
     */
    public String countdownTime;
    public String countdownText;


    public String getCountdownTime(){
        return countdownTime;
    }

    public String getCountdownText(){return countdownText; }

    public String getPromotionCreative() {
        return promotionCreative;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getLogoImageAspectRatio() {
        return logoImageAspectRatio;
    }

    public String getType() {
        return type;
    }

    public String getPreamble() {
        return preamble;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public String getVignette() {
        return vignette;
    }

    public String getHeadline() {
        return headline;
    }

    public String getTextOne() {
        return textOne;
    }

    public boolean isUseBackgroundColor() {
        return useBackgroundColor;
    }

    public String getSmallImagePath() {
        return smallImagePath;
    }

    public String getPreambleBottom() {
        return preambleBottom;
    }

    public String getLargeImagePath() {
        return largeImagePath;
    }

    public String getMediumImagePath() {
        return mediumImagePath;
    }

    public String getEffectBackgroundColor() {
        return effectBackgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTextPosition() {
        return textPosition;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getCtaStyle() {
        return ctaStyle;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getEffect() {
        return effect;
    }

    public List<CtaModel> getCtaModels() {
        return ctas;
    }

    public List<PriceWidgetModel> getPriceWidgetModels() {
        return widgets;
    }

    public String getPreambleTop() {
        return preambleTop;
    }

    public String getTextTwo() {
        return textTwo;
    }

    public String getTextThree() {
        return textThree;
    }

    public String getPreset() {
        return preset;
    }

    public String getLegal() {
        return legal;
    }

    /**
     * TeaserViewModel.setLegal writes through to this field, so every holder of this model sees
     * the change.
     */
    public void setLegal(String legal) {
        this.legal = legal;
    }

    @Override
    public String toString() {
        // Prints every field, including the nested ctas and widgets through their own toString. A
        // null string appears as the word null inside quotes.
        return "TeaserModel{" +
                "promotionCreative='" + promotionCreative + '\'' +
                ", promotionName='" + promotionName + '\'' +
                ", promotionId='" + promotionId + '\'' +
                ", aspectRatio=" + aspectRatio +
                ", logoImageAspectRatio=" + logoImageAspectRatio +
                ", type='" + type + '\'' +
                ", textAlignment='" + textAlignment + '\'' +
                ", useBackgroundColor=" + useBackgroundColor +
                ", smallImagePath='" + smallImagePath + '\'' +
                ", largeImagePath='" + largeImagePath + '\'' +
                ", mediumImagePath='" + mediumImagePath + '\'' +
                ", effectBackgroundColor='" + effectBackgroundColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", textPosition='" + textPosition + '\'' +
                ", textSize='" + textSize + '\'' +
                ", textStyle='" + textStyle + '\'' +
                ", ctaStyle='" + ctaStyle + '\'' +
                ", logoPath='" + logoPath + '\'' +
                ", effect='" + effect + '\'' +
                ", ctas=" + ctas +
                ", widgets=" + widgets +
                ", preset='" + preset + '\'' +
                ", preambleTop='" + preambleTop + '\'' +
                ", preamble='" + preamble + '\'' +
                ", preambleBottom='" + preambleBottom + '\'' +
                ", vignette='" + vignette + '\'' +
                ", headline='" + headline + '\'' +
                ", textOne='" + textOne + '\'' +
                ", textTwo='" + textTwo + '\'' +
                ", textThree='" + textThree + '\'' +
                ", legal='" + legal + '\'' +
                ", countdownTime='" + countdownTime + '\'' +
                ", countdownText='" + countdownText + '\'' +
                '}';
    }

}
