/*
 * Mutable model for a single call-to-action overlay on a campaign slide. It carries the overlay's
 * position, text, colours and an app link, and implements the overlay positioning contract. The
 * horizontal anchor and the top/left offsets can be set, while the vertical anchor is fixed.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.calltoaction;

import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.CampaignOverlayItemModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.base.VerticalAnchor;

public class CallToActionModel implements CampaignOverlayItemModel {

    /**
     * Stays null until setHorizontalAnchor is called, so getHorizontalAnchor may return null.
     */
    private HorizontalAnchor mHorizontalAnchor;
    private double mTop;
    private double mLeft;
    private String mText;
    /**
     * Colours are kept as raw strings; this model does no parsing or validation on them.
     */
    private String mBackgroundColor;
    private String mTextColor;
    private String mAppLink;

    @Override
    public HorizontalAnchor getHorizontalAnchor() {
        return mHorizontalAnchor;
    }

    public void setHorizontalAnchor(HorizontalAnchor aHorizontalAnchor) {
        mHorizontalAnchor = aHorizontalAnchor;
    }

    /**
     * Always TOP: there is no field or setter for the vertical anchor, so callers cannot change
     * it.
     */
    @Override
    public VerticalAnchor getVerticalAnchor() {
        return VerticalAnchor.TOP;
    }

    @Override
    public double getTop() {
        return mTop;
    }

    public void setTop(double aTop) {
        mTop = aTop;
    }

    @Override
    public double getLeft() {
        return mLeft;
    }

    public void setLeft(double aLeft) {
        mLeft = aLeft;
    }

    public String getAppLink() {
        return mAppLink;
    }

    public void setAppLink(String aAppLink) {
        mAppLink = aAppLink;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String aBackgroundColor) {
        mBackgroundColor = aBackgroundColor;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String aTextColor) {
        mTextColor = aTextColor;
    }
}
