/*
 * Holds one text box of a free text overlay: its text, font path, font size, bottom margin,
 * alignment and all-caps flag. Values are plain fields set and read through setters and getters,
 * with no checks.
 */
package com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext;

/**
 * Model defining a text box of a free text overlay.
 */
public class TextBoxModel
{
    private String mText;
    private String mFontPath;
    /**
     * Stored as given; no unit or range is applied here.
     */
    private int mFontSize;
    private int mMarginBottom;
    /**
     * Null until setTextAlignment is called, so callers of asGravity on it must handle that.
     */
    private TextAlignment mTextAlignment;
    private boolean mAllCaps;

    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        mText = text;
    }

    public String getFontPath()
    {
        return mFontPath;
    }

    public void setFontPath(String fontPath)
    {
        mFontPath = fontPath;
    }

    public int getFontSize()
    {
        return mFontSize;
    }

    public void setFontSize(int fontSize)
    {
        mFontSize = fontSize;
    }

    public int getMarginBottom()
    {
        return mMarginBottom;
    }

    public void setMarginBottom(int marginBottom)
    {
        mMarginBottom = marginBottom;
    }

    public TextAlignment getTextAlignment()
    {
        return mTextAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment)
    {
        mTextAlignment = textAlignment;
    }

    public boolean isAllCaps()
    {
        return mAllCaps;
    }

    public void setAllCaps(boolean allCaps)
    {
        mAllCaps = allCaps;
    }
}
