/*
 * Parcelable pair of an id and a name, ordered by the name ignoring case. The parcel constructor
 * reads the two strings in the same order that writeToParcel writes them, and CREATOR rebuilds
 * instances from that order.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store locator filter: a country, or (as StoreLocatorConceptFilter) a department or concept,
 * known by its id and shown by its name. Filters sort by name, ignoring case; a filter without a
 * name sorts first.
 */
public class StoreLocatorFilter implements Parcelable, Comparable<StoreLocatorFilter> {

    private String mId;
    private String mName;

    public StoreLocatorFilter(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Protected, so a subclass can read these two strings first and then its own; the order must
     * match writeToParcel.
     */
    protected StoreLocatorFilter(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int compareTo(StoreLocatorFilter other) {
        if (mName == null || other.mName == null) {
            // A null name compared with a null name gives 0. A null name against Shoes gives -1,
            // and Shoes against a null name gives 1, so unnamed filters lead a sorted list.
            return mName == null ? (other.mName == null ? 0 : -1) : 1;
        }
        // Ids play no part: shoes and Shoes with different ids compare as 0, so a sorted set keeps
        // only one of them.
        return mName.compareToIgnoreCase(other.mName);
    }

    @Override
    public String toString() {
        return "StoreLocatorFilter{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    /**
     * Always builds the base type, so a subclass needs its own CREATOR to come back as itself.
     */
    public static final Creator<StoreLocatorFilter> CREATOR = new Creator<StoreLocatorFilter>() {
        @Override
        public StoreLocatorFilter createFromParcel(Parcel in) {
            return new StoreLocatorFilter(in);
        }

        @Override
        public StoreLocatorFilter[] newArray(int size) {
            return new StoreLocatorFilter[size];
        }
    };
}
