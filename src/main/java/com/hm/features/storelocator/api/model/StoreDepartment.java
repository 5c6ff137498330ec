/*
 * Models a department with an id, a name and the concepts under it, and makes it Parcelable so it
 * can travel inside a Store or a StoreConcept. Fields are read back in the order they are written:
 * id, name, then the concept list, which is rebuilt through StoreConcept.CREATOR.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StoreDepartment implements Parcelable {
    private String mDepartmentId;
    private String mName;
    private List<StoreConcept> mConcepts;

    public StoreDepartment() {
    }

    protected StoreDepartment(Parcel in) {
        mDepartmentId = in.readString();
        mName = in.readString();
        mConcepts = in.createTypedArrayList(StoreConcept.CREATOR);
    }

    public void setDepartmentId(String departmentId) {
        mDepartmentId = departmentId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setConcepts(List<StoreConcept> concepts) {
        mConcepts = concepts;
    }

    /**
     * Store.appliesToFilters compares this id with a department filter's id, so this value decides
     * whether the store passes that filter.
     */
    public String getDepartmentId() {
        return mDepartmentId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the stored list reference itself, or null if none was set or a null list came
     * through a parcel.
     */
    public List<StoreConcept> getConcepts() {
        return mConcepts;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDepartmentId);
        dest.writeString(mName);
        dest.writeTypedList(mConcepts);
    }

    public static final Creator<StoreDepartment> CREATOR = new Creator<StoreDepartment>() {
        @Override public StoreDepartment createFromParcel(Parcel in) {
            return new StoreDepartment(in);
        }

        @Override public StoreDepartment[] newArray(int size) {
            return new StoreDepartment[size];
        }
    };
}
