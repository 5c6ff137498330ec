/*
 * Holds one menu entry: its name, icon URL, router link, badge count, an enabled flag and a secure
 * flag. Strings start null, the badge 0 and both flags false until set. Most accessors are
 * protected, so outside this package and its subclasses only the secure flag can be read or set.
 * The badge is written both by MyHMBadgeParser and by MyHMItemView.updateBadge.
 */
package com.hm.features.myhm;

/**
 * Model class for MyHMItemView.
 */
public class MyHMItem {

    private String mName;
    private String mImageUrl;
    private String mLink;
    /**
     * Shown on the row only when greater than 0.
     */
    private int mBadge;
    private boolean mEnabled;
    private boolean mSecure;

    protected String getName() {
        return mName;
    }

    protected void setName(String name) {
        mName = name;
    }

    protected String getImageUrl() {
        return mImageUrl;
    }

    protected void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    protected String getLink() {
        return mLink;
    }

    protected void setLink(String link) {
        mLink = link;
    }

    protected int getBadge() {
        return mBadge;
    }

    protected void setBadge(int badge) {
        mBadge = badge;
    }

    protected void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    protected boolean isEnabled() {
        return mEnabled;
    }

    public void setSecure(boolean secure) {
        mSecure = secure;
    }

    public boolean isSecure() {
        return mSecure;
    }
}
