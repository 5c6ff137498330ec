/*
 * Describes how a teaser's text box is placed and styled: vertical and horizontal alignment, text
 * alignment and orientation as strings, plus background color, padding and a grouping flag. Each
 * field is set individually with no validation.
 */
package com.hm.cms.component.teaser;

public class TextBoxViewModel {

    private String orientation;
    private String textAlign;
    /**
     * The API path writes "top", "center" or "bottom" here; the preset path writes whatever the
     * resource string holds, or null when it is missing in a release build.
     */
    private String verticalAlign;
    private String horizontalAlign;
    /**
     * A packed ARGB color int; the API path sets it to transparent.
     */
    private int mBackgroundColor;
    private int mPadding;
    private boolean mGroupVignetteAndLegalWithRestOfText;

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String aVerticalAlign) {
        verticalAlign = aVerticalAlign;
    }

    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(String aHorizontalAlign) {
        horizontalAlign = aHorizontalAlign;
    }

    public String getTextAlignment() {
        return textAlign;
    }

    public void setTextAlignment(String aTextAlign) {
        textAlign = aTextAlign;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String aOrientation) {
        orientation = aOrientation;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public int getPadding() {
        return mPadding;
    }

    public boolean shouldGroupVignetteAndLegalWithRestOfText() {
        return mGroupVignetteAndLegalWithRestOfText;
    }

    public void setGroupVignetteAndLegalWithRestOfText(boolean groupVignetteAndLegalWithRestOfText) {
        mGroupVignetteAndLegalWithRestOfText = groupVignetteAndLegalWithRestOfText;
    }
}
