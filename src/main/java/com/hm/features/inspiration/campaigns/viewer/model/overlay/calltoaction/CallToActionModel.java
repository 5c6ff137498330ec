/*
 * Holds the text, colours, app link and placement of a call to action overlay, filled through its
 * setters and read through the CampaignOverlayItemModel getters. Position is given by left and top
 * plus a settable horizontal anchor, while the vertical anchor is fixed. Fields start as null or
 * zero until set, so readers must cope with unset values.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.VerticalAnchor;

/**
 * Model defining a call to action button.
 */
public class CallToActionModel implements CampaignOverlayItemModel
{

    private String mText;
    private String mBackgroundColor;
    private String mTextColor;
    private String mAppLink;
    private double mLeft;
    private double mTop;
    /**
     * Only the horizontal anchor is stored; it is null until setHorizontalAnchor is called.
     */
    private HorizontalAnchor mHorizontalAnchor;

    @Override
    public HorizontalAnchor getHorizontalAnchor()
    {
        return mHorizontalAnchor;
    }

    @Override
    public VerticalAnchor getVerticalAnchor()
    {
        // Always TOP; there is no setter to change it.
        return VerticalAnchor.TOP;
    }

    @Override
    public double getTop()
    {
        return mTop;
    }

    @Override
    public double getLeft()
    {
        return mLeft;
    }

    public String getAppLink()
    {
        return mAppLink;
    }

    public void setAppLink(String appLink)
    {
        mAppLink = appLink;
    }

    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        mText = text;
    }

    public String getBackgroundColor()
    {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        mBackgroundColor = backgroundColor;
    }

    public String getTextColor()
    {
        return mTextColor;
    }

    public void setTextColor(String textColor)
    {
        mTextColor = textColor;
    }

    public void setHorizontalAnchor(HorizontalAnchor horizontalAnchor)
    {
        mHorizontalAnchor = horizontalAnchor;
    }

    /**
     * Top and left are stored as given, with no range check.
     */
    public void setTop(double top)
    {
        mTop = top;
    }

    public void setLeft(double left)
    {
        mLeft = left;
    }
}
