/*
 * Extends the base store-locator filter with a type. Store.appliesToFilters uses that type to
 * choose whether the filter id is matched against department ids or campaign-concept ids.
 * Parceling writes the base fields first through super.writeToParcel and then the enum constant's
 * name as a string. The Parcel constructor reads them back in the same order, and valueOf turns
 * the name back into the constant.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreLocatorConceptFilter extends StoreLocatorFilter implements Parcelable{
    public enum FilterType {
        DEPARTMENT_FILTER,
        CAMPAIGN_CONCEPT_FILTER,
    }
    private FilterType mFilterType;

    public StoreLocatorConceptFilter(String id, String name, FilterType filterType) {
        super(id, name);
        mFilterType = filterType;
    }

    protected StoreLocatorConceptFilter(Parcel in) {
        super(in);
        // valueOf throws IllegalArgumentException for any string that is not a constant name, so
        // the written form must stay the enum's plain name.
        mFilterType = FilterType.valueOf(in.readString());
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    @Override public String toString() {
        return "StoreLocatorFilter{" +
                "mId='" + getId() + '\'' +
                ", mName='" + getName() + '\'' +
                ", mFilterType='" + mFilterType + '\'' +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFilterType.toString());
    }

    public static final Creator<StoreLocatorConceptFilter> CREATOR = new Creator<StoreLocatorConceptFilter>() {
        @Override public StoreLocatorConceptFilter createFromParcel(Parcel in) {
            return new StoreLocatorConceptFilter(in);
        }

        @Override public StoreLocatorConceptFilter[] newArray(int size) {
            return new StoreLocatorConceptFilter[size];
        }
    };
}
