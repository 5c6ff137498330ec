/*
 * Holds three strings for a piece of user-generated content: a content URL, a profile picture URL
 * and a user name, with getters only. It rebuilds itself from a Parcel by reading the strings in
 * the same order writeToParcel writes them.
 */
package com.hm.features.myfeed;

import android.os.Parcel;
import android.os.Parcelable;

public class MyStyleUgcModel implements Parcelable {

    private String mUrl;
    private String mProfilePictureUrl;
    private String mUserName;

    public MyStyleUgcModel(String url, String profilePictureUrl, String userName) {
        mUrl = url;
        mProfilePictureUrl = profilePictureUrl;
        mUserName = userName;
    }

    /**
     * Order must match writeToParcel: URL, profile picture URL, user name; a mismatch would swap
     * the values.
     */
    protected MyStyleUgcModel(Parcel in) {
        mUrl = in.readString();
        mProfilePictureUrl = in.readString();
        mUserName = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getProfilePictureUrl() {
        return mProfilePictureUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mProfilePictureUrl);
        dest.writeString(mUserName);
    }

    /**
     * Used by MyStyleItemModel's readParcelable to rebuild this object from its three strings.
     */
    public static final Creator<MyStyleUgcModel> CREATOR = new Creator<MyStyleUgcModel>() {
        @Override
        public MyStyleUgcModel createFromParcel(Parcel in) {
            return new MyStyleUgcModel(in);
        }

        @Override
        public MyStyleUgcModel[] newArray(int size) {
            return new MyStyleUgcModel[size];
        }
    };
}
