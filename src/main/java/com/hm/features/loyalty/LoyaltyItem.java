/*
 * Carries one club content item as six strings so it can be passed between Android components in a
 * Parcel. The link is fixed at construction and the other five fields are filled through setters
 * afterwards. writeToParcel and the Parcel constructor must list the fields in the same order,
 * because a Parcel is read back positionally.
 */
package com.hm.features.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

public class LoyaltyItem implements Parcelable {
    /**
     * Final, so the link can only be set by a constructor.
     */
    private final String mLink;
    private String mVignette;
    private String mTitle;
    private String mImageUrl;
    private String mPreamble;
    private String mLinkText;

    /**
     * Android requires this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<LoyaltyItem> CREATOR = new Creator<LoyaltyItem>() {
        @Override
        public LoyaltyItem createFromParcel(Parcel in) {
            return new LoyaltyItem(in);
        }

        @Override
        public LoyaltyItem[] newArray(int size) {
            return new LoyaltyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; swapping two lines here would
        // swap those fields on the receiving side.
        dest.writeString(mLink);
        dest.writeString(mVignette);
        dest.writeString(mTitle);
        dest.writeString(mImageUrl);
        dest.writeString(mPreamble);
        dest.writeString(mLinkText);
    }

    protected LoyaltyItem(Parcel in) {
        mLink = in.readString();
        mVignette = in.readString();
        mTitle = in.readString();
        mImageUrl = in.readString();
        mPreamble = in.readString();
        mLinkText = in.readString();
    }

    /**
     * Every field except the link stays null until its setter is called.
     */
    public LoyaltyItem(String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setVignette(String vignette) {
        mVignette = vignette;
    }

    public String getVignette() {
        return mVignette;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setPreamble(String preamble) {
        mPreamble = preamble;
    }

    public String getPreamble() {
        return mPreamble;
    }

    public void setLinkText(String linkText) {
        mLinkText = linkText;
    }

    public String getLinkText() {
        return mLinkText;
    }
}
