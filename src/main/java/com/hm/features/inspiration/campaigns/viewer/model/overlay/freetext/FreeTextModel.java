/*
 * Describes a free text overlay: a block of text boxes with shared padding, width, colours and a
 * transparency flag, placed by top, left and both anchors. The anchors and top/left satisfy
 * CampaignOverlayItemModel; the other values are plain getters and setters. The text box list is
 * owned by the model: it is created once and refilled by setTextBoxModels rather than replaced.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.VerticalAnchor;

import java.util.ArrayList;
import java.util.List;

/**
 * Model describing a free text overlay for a campaign.
 */
public class FreeTextModel implements CampaignOverlayItemModel
{

    /**
     * Final and never null; callers see the same list instance for the model's whole life.
     */
    private final List<TextBoxModel> mTextBoxModels;

    private int mPaddingHorizontal;
    private int mPaddingVertical;
    private HorizontalAnchor mHorizontalAnchor;
    private VerticalAnchor mVerticalAnchor;
    private double mWidth;
    private double mTop;
    private double mLeft;
    private String mFontColor;
    private String mBackgroundColor;

    /**
     * Kept apart from mBackgroundColor; the model does not tie the two together.
     */
    private boolean mTransparentBackground;

    public FreeTextModel()
    {
        super();
        mTextBoxModels = new ArrayList<TextBoxModel>();
    }

    public int getPaddingVertical()
    {
        return mPaddingVertical;
    }

    public void setPaddingVertical(int paddingVertical)
    {
        mPaddingVertical = paddingVertical;
    }

    public int getPaddingHorizontal()
    {
        return mPaddingHorizontal;
    }

    public void setPaddingHorizontal(int paddingHorizontal)
    {
        mPaddingHorizontal = paddingHorizontal;
    }

    @Override
    public HorizontalAnchor getHorizontalAnchor()
    {
        return mHorizontalAnchor;
    }

    public void setHorizontalAnchor(HorizontalAnchor horizontalAnchor)
    {
        mHorizontalAnchor = horizontalAnchor;
    }

    @Override
    public VerticalAnchor getVerticalAnchor()
    {
        return mVerticalAnchor;
    }

    public void setVerticalAnchor(VerticalAnchor verticalAnchor)
    {
        mVerticalAnchor = verticalAnchor;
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

    public String getFontColor()
    {
        return mFontColor;
    }

    public void setFontColor(String fontColor)
    {
        mFontColor = fontColor;
    }

    public String getBackgroundColor()
    {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        mBackgroundColor = backgroundColor;
    }

    public boolean isTransparentBackground()
    {
        return mTransparentBackground;
    }

    public void setTransparentBackground(boolean transparentBackground)
    {
        mTransparentBackground = transparentBackground;
    }

    /**
     * Returns the live internal list, so changes made by the caller show up in the model.
     */
    public List<TextBoxModel> getTextBoxModels()
    {
        return mTextBoxModels;
    }

    public void setTextBoxModels(List<TextBoxModel> textBoxModels)
    {
        // Copies the entries instead of keeping the caller's list; null leaves the list empty.
        // Example: setting [a, b] then null yields an empty list, and later changes to the passed
        // list do not reach the model.
        mTextBoxModels.clear();
        if (textBoxModels != null)
        {
            mTextBoxModels.addAll(textBoxModels);
        }
    }

}
