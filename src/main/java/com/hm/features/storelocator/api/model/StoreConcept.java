/*
 * Models a concept with an id, a name and the departments under it, and makes it Parcelable so it
 * can travel inside a Store. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them. Nested departments are written through StoreDepartment, which in turn
 * writes its own concepts.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StoreConcept implements Parcelable{
    private String mConceptId;
    private String mName;
    private List<StoreDepartment> mDepartments;

    public StoreConcept() {
    }

    protected StoreConcept(Parcel in) {
        mConceptId = in.readString();
        mName = in.readString();
        mDepartments = in.createTypedArrayList(StoreDepartment.CREATOR);
    }

    public void setConceptId(String conceptId) {
        mConceptId = conceptId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setDepartments(List<StoreDepartment> departments) {
        mDepartments = departments;
    }

    /**
     * Store compares this id with a campaign-concept filter id when deciding whether a store
     * passes the applied filters.
     */
    public String getConceptId() {
        return mConceptId;
    }

    public String getName() {
        return mName;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConceptId);
        dest.writeString(mName);
        dest.writeTypedList(mDepartments);
    }

    public static final Creator<StoreConcept> CREATOR = new Creator<StoreConcept>() {
        @Override public StoreConcept createFromParcel(Parcel in) {
            return new StoreConcept(in);
        }

        @Override public StoreConcept[] newArray(int size) {
            return new StoreConcept[size];
        }
    };
}
