package com.hm.features.customerservice.help;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable data object to easily manage a list of topics for the Help
 * contents page.
 */
public class HelpTopic implements Parcelable {

    private String mTitle;
    private String mUrl;
    private String mFaqUrl;
    private String mSectionId;

    /**
     * @param title title of the section topic.
     * @param sectionId id of the section.
     * @param url URL for the topic page linked to the section.
     * @param faqUrl URL for the topic's FAQ section
     */
    public HelpTopic(String title, String sectionId, String url, String faqUrl) {
        mTitle = title;
        mUrl = url;
        mFaqUrl = faqUrl;
        mSectionId = sectionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public String getId() {
        return mSectionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mFaqUrl);
        dest.writeString(mSectionId);
    }

    private HelpTopic(Parcel in) {
        mTitle = in.readString();
        mUrl = in.readString();
        mFaqUrl = in.readString();
        mSectionId = in.readString();
    }

    public static final Parcelable.Creator<HelpTopic> CREATOR = new Parcelable.Creator<HelpTopic>() {
        @Override
        public HelpTopic createFromParcel(Parcel source) {
            return new HelpTopic(source);
        }

        @Override
        public HelpTopic[] newArray(int size) {
            return new HelpTopic[size];
        }
    };

}
