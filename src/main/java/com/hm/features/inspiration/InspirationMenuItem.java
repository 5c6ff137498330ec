/*
 * Holds one parsed inspiration tile: a required name and link, an optional label whose absence
 * hides the label view, packed ARGB text and background colours from InspirationParser, and the
 * sized image URL.
 */
package com.hm.features.inspiration;

public class InspirationMenuItem {

    private String mName;
    private String mLabel;
    /**
     * Colours are packed ARGB ints, already made opaque by the parser when no alpha was given.
     */
    private int mTextColor;
    private int mBackgroundColor;
    private String mLink;
    private String mImageUrl;

    public InspirationMenuItem(String name, String label, int textColor, int backgroundColor, String link, String imageUrl) {
        mName = name;
        mLabel = label;
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mLink = link;
        mImageUrl = imageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBgColor() {
        return mBackgroundColor;
    }

    public String getLink() {
        return mLink;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

}
