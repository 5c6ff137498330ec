/*
 * Mutable holder for a story-text overlay block: its place on the slide, logo images in normal and
 * small sizes, plate and border styling, colours, spacing, and the text parts (headline, preamble,
 * vignette and an extra text) plus a call-to-action group. Each field is set on its own through
 * its setter, and none gets a default here, so object fields start null, numbers start at zero and
 * flags start false.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.VerticalAnchor;

public class StoryTextWithLogoModel {

    /**
     * Unlike the overlay item contract, position is held as anchors only, with no top or left
     * offsets.
     */
    private VerticalAnchor mVerticalPosition;
    private HorizontalAnchor mHorizontalPosition;
    /**
     * A URL form and a plain form are stored for both the large and the small logo; each pair is
     * set separately and nothing here keeps the two forms in step.
     */
    private String mLogoImageUrl;
    private String mSmallLogoImageUrl;
    private String mLogoImage;
    private String mSmallLogoImage;
    /**
     * Left at 0.0 unless it is set; the model applies no default of its own.
     */
    private double mLogoImageAspectRatio;
    private String mBackgroundColor;
    private String mFontColor;
    /**
     * The boolean flags use has-prefixed getters, hasPlate and hasBorder, rather than get or is.
     */
    private boolean mHasPlate;
    private int mPlateMargin;
    private int mTextPadding;
    private boolean mHasBorder;
    /**
     * Typed as the TextModel base class, so any text subclass may be stored here, while the other
     * three text parts use their specific subclasses.
     */
    private TextModel mExtra;
    private HeadlineTextModel mHeadline;
    private PreambleTextModel mPreamble;
    private VignetteTextModel mVignette;
    /**
     * Stays null unless setCtaModel is called; the model does not create an empty CTAModel.
     */
    private CTAModel mCtaModel;

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String aBackgroundColor) {
        this.mBackgroundColor = aBackgroundColor;
    }

    public String getFontColor() {
        return mFontColor;
    }

    public void setFontColor(String aFontColor) {
        this.mFontColor = aFontColor;
    }

    public String getLogoImage() {
        return mLogoImage;
    }

    public void setLogoImage(String aLogoImage) {
        mLogoImage = aLogoImage;
    }

    public String getSmallLogoImage() {
        return mSmallLogoImage;
    }

    public void setSmallLogoImage(String aSmallLogoImage) {
        mSmallLogoImage = aSmallLogoImage;
    }

    public boolean hasPlate() {
        return mHasPlate;
    }

    public void setHasPlate(boolean aHasPlate) {
        mHasPlate = aHasPlate;
    }

    public double getLogoImageAspectRatio() {
        return mLogoImageAspectRatio;
    }

    public void setLogoImageAspectRatio(double aLogoImageAspectRatio) {
        mLogoImageAspectRatio = aLogoImageAspectRatio;
    }

    public int getPlateMargin() {
        return mPlateMargin;
    }

    public void setPlateMargin(int aPlateMargin) {
        mPlateMargin = aPlateMargin;
    }

    public VerticalAnchor getVerticalPosition() {
        return mVerticalPosition;
    }

    public void setVerticalPosition(VerticalAnchor aVerticalPosition) {
        mVerticalPosition = aVerticalPosition;
    }

    public HorizontalAnchor getHorizontalPosition() {
        return mHorizontalPosition;
    }

    public void setHorizontalPosition(HorizontalAnchor aHorizontalPosition) {
        mHorizontalPosition = aHorizontalPosition;
    }

    public int getTextPadding() {
        return mTextPadding;
    }

    public void setTextPadding(int aTextPadding) {
        mTextPadding = aTextPadding;
    }

    public String getLogoImageUrl() {
        return mLogoImageUrl;
    }

    public void setLogoImageUrl(String aLogoImageUrl) {
        mLogoImageUrl = aLogoImageUrl;
    }

    public String getSmallLogoImageUrl() {
        return mSmallLogoImageUrl;
    }

    public void setSmallLogoImageUrl(String aSmallLogoImageUrl) {
        mSmallLogoImageUrl = aSmallLogoImageUrl;
    }

    public boolean hasBorder() {
        return mHasBorder;
    }

    public void setHasBorder(boolean aHasBorder) {
        mHasBorder = aHasBorder;
    }

    public TextModel getExtra() {
        return mExtra;
    }

    public void setExtra(TextModel aExtra) {
        mExtra = aExtra;
    }

    public HeadlineTextModel getHeadline() {
        return mHeadline;
    }

    public void setHeadline(HeadlineTextModel aHeadline) {
        mHeadline = aHeadline;
    }

    public PreambleTextModel getPreamble() {
        return mPreamble;
    }

    public void setPreamble(PreambleTextModel aPreamble) {
        mPreamble = aPreamble;
    }

    public VignetteTextModel getVignette() {
        return mVignette;
    }

    public void setVignette(VignetteTextModel aVignette) {
        mVignette = aVignette;
    }

    public void setCtaModel(CTAModel aCtaModel) {
        mCtaModel = aCtaModel;
    }

    public CTAModel getCtaModel() {
        return mCtaModel;
    }
}
