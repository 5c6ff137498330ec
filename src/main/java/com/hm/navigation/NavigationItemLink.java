/*
 * Data for one link item of type LINK. Title and link are fixed at construction, while the icon,
 * the pressed colour and the badge count can be changed afterwards through setters.
 */
package com.hm.navigation;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A row of the navigation drawer or an action bar button: the server's title and router link,
 * its icon, the colour the icon takes while pressed, and the count shown on its badge.
 */
public class NavigationItemLink extends NavigationItem {

    private final String mTitle;
    private final String mLink;
    /**
     * Null until setBitmap is called.
     */
    private Bitmap mBitmap;
    /**
     * Red until setPressedStateColor gives another colour.
     */
    private int mPressedStateColor = Color.RED;
    /**
     * Starts at 0 until setBadgeCounter changes it.
     */
    private int mBadgeCounter;

    public NavigationItemLink(final String title, final String link) {
        super(Type.LINK);
        mTitle = title;
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLink() {
        return mLink;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int getPressedStateColor() {
        return mPressedStateColor;
    }

    public void setPressedStateColor(final int pressedStateColor) {
        mPressedStateColor = pressedStateColor;
    }

    public int getBadgeCounter() {
        return mBadgeCounter;
    }

    public void setBadgeCounter(final int badgeCounter) {
        mBadgeCounter = badgeCounter;
    }
}
