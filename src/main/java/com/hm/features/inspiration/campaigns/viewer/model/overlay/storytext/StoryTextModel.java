/*
 * Describes a story text overlay made of a vignette, headline and preamble with a shared font
 * colour, a headline font path and a width, placed by top and left. Its anchors are fixed at LEFT
 * and TOP, so only top and left move it; the other values are plain fields set through setters.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.VerticalAnchor;

/**
 * Model describing a story text overlay for a campaign.
 */
public class StoryTextModel implements CampaignOverlayItemModel
{

    /**
     * Width is not part of CampaignOverlayItemModel, so code holding only the interface cannot
     * read it.
     */
    private double mWidth;
    private double mTop;
    private double mLeft;
    private String mFontColor;
    private String mVignette;
    private String mHeadline;
    private String mPreamble;
    /**
     * Only the headline has its own font path; no font is stored for the vignette or preamble.
     */
    private String mHeadlineFontPath;

    public String getVignette()
    {
        return mVignette;
    }

    public void setVignette(String vignette)
    {
        mVignette = vignette;
    }

    public String getHeadline()
    {
        return mHeadline;
    }

    public void setHeadline(String headline)
    {
        mHeadline = headline;
    }

    public String getPreamble()
    {
        return mPreamble;
    }

    public void setPreamble(String preamble)
    {
        mPreamble = preamble;
    }

    public String getHeadlineFontPath()
    {
        return mHeadlineFontPath;
    }

    public void setHeadlineFontPath(String headlineFontPath)
    {
        mHeadlineFontPath = headlineFontPath;
    }

    public String getFontColor()
    {
        return mFontColor;
    }

    public void setFontColor(String fontColor)
    {
        mFontColor = fontColor;
    }

    @Override
    public HorizontalAnchor getHorizontalAnchor()
    {
        // Fixed; there is no setter for either anchor, unlike FreeTextModel.
        return HorizontalAnchor.LEFT;
    }

    @Override
    public VerticalAnchor getVerticalAnchor()
    {
        return VerticalAnchor.TOP;
    }

    public double getWidth()
    {
        return mWidth;
    }

    public void setWidth(double width)
    {
        mWidth = width;
    }

    @Override
    public double getTop()
    {
        return mTop;
    }

    public void setTop(double top)
    {
        mTop = top;
    }

    @Override
    public double getLeft()
    {
        return mLeft;
    }

    public void setLeft(double left)
    {
        mLeft = left;
    }
}
