/*
 * A plain bean of four strings that can travel between screens as a Parcelable. writeToParcel
 * writes the id, title, text and image link, and the private Parcel constructor reads them back in
 * that same order. The two must stay aligned, because a parcel carries values by position and not
 * by name.
 */
package com.hm.features.featurepromotion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One promotion of a new feature of the app: title, text, image link and the id under which it is
 * remembered as shown. Parcelable, so a list of them goes to FeaturePromotionActivity in an intent.
 */
public class FeaturePromotion implements Parcelable {

    private String mId;
    private String mTitle;
    private String mText;
    private String mImageLink;

    public FeaturePromotion() {
    }

    /**
     * The read order must match writeToParcel exactly, so a new field has to be added at the same
     * place in both.
     */
    private FeaturePromotion(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mText = in.readString();
        mImageLink = in.readString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getImageLink() {
        return mImageLink;
    }

    public void setImageLink(String imageLink) {
        mImageLink = imageLink;
    }

    @Override
    public int describeContents() {
        // It holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mText);
        dest.writeString(mImageLink);
    }

    /**
     * Parcelable requires this public static field; the platform looks it up by name to rebuild
     * single instances and arrays.
     */
    public static final Creator<FeaturePromotion> CREATOR = new Creator<FeaturePromotion>() {
        @Override
        public FeaturePromotion createFromParcel(Parcel in) {
            return new FeaturePromotion(in);
        }

        @Override
        public FeaturePromotion[] newArray(int size) {
            return new FeaturePromotion[size];
        }
    };
}
