/*
 * Holds styling values for one text view: font size, font name, colour as an int, bottom padding,
 * a name and letter spacing. Each has a plain getter and setter with no validation. Padding and
 * letter spacing start at 0 explicitly, font size and colour also default to 0, and the two
 * strings default to null.
 */
package com.hm.cms.component.teaser.model;

/**
 * Model representing a text view
 */
public class TextViewModel {
    private int mFontSize;
    private String mFontName;
    private int mFontColor;
    private int mPaddingBottom = 0;
    private String mName;
    private float mLetterSpacing = 0;

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }
}
