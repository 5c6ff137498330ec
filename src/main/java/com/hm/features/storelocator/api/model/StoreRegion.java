/*
 * Holds a store's region id and name, as filled by StoresParser.parseRegion, and carries them
 * inside a Store parcel. The Parcel constructor must read the two strings in the order
 * writeToParcel writes them, id first and then name. Swapping the order on one side only would
 * exchange the two values.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreRegion implements Parcelable {
    private String mRegionId;
    private String mRegionName;

    public StoreRegion() {
    }

    protected StoreRegion(Parcel in) {
        mRegionId = in.readString();
        mRegionName = in.readString();
    }

    public void setRegionId(String regionId) {
        mRegionId = regionId;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRegionId);
        dest.writeString(mRegionName);
    }

    public static final Creator<StoreRegion> CREATOR = new Creator<StoreRegion>() {
        @Override public StoreRegion createFromParcel(Parcel in) {
            return new StoreRegion(in);
        }

        @Override public StoreRegion[] newArray(int size) {
            return new StoreRegion[size];
        }
    };
}
