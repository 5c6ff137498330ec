/*
 * Holds one store as read from the store response and carries it between Android components as a
 * Parcelable. StoresParser fills it through the setters. Callers then query it through
 * appliesToFilters, which needs a match for every applied department or campaign-concept filter,
 * and through containsSizeWithJoshuaSizeCode, which scans the in-stock sizes. Parcel writing and
 * reading walk the fields in one fixed order, so a new field must go in at the same position on
 * both sides.
 */
package com.hm.features.storelocator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.hm.features.store.products.Product;

import java.util.HashMap;
import java.util.List;

public class Store implements Parcelable {
    /**
     * StoresParser keeps a size only when its traffic-light indicator equals this value and its
     * quantity is positive.
     */
    public static final String SIZE_TRAFFIC_LIGHT_INDICATOR_GREEN = "G";
    private String mStoreId;
    private String mDisplayOpeningDate;
    private String mName;
    private String mCity;
    private String mCountry;
    private StoreRegion mStoreRegion;
    private String mCountryCode;
    private String mPhone;
    private List<StoreConcept> mCampaignConcepts;
    private List<StoreDepartment> mDepartmentsWithConcepts;
    private List<String> mOpeningHours;
    private List<String> mOpeningHoursExceptions;
    private List<String> mAddressLines;
    /**
     * Boxed, so a store whose coordinates failed to parse keeps null instead of 0.0, which would
     * be a valid position.
     */
    private Double mLongitude;
    private Double mLatitude;
    /**
     * Null when the parser had no SizeMapper or the store sent no sizes block; otherwise it holds
     * the in-stock sizes in sorted order, possibly none.
     */
    private List<Product.SizeInfoElement> mStoreSizes;

    public Store() {
    }

    /**
     * Stores every argument as given, keeping the caller's list references rather than copying
     * them.
     */
    public Store(String storeId, String displayOpeningDate, String name, String city, String country,
                 StoreRegion storeRegion, String countryCode, String phone, List<StoreConcept> campaignConcepts,
                 List<StoreDepartment> departmentsWithConcepts, List<String> openingHours,
                 List<String> openingHoursExceptions, List<String> addressLines, Double longitude,
                 Double latitude, List<Product.SizeInfoElement> storeSizeList) {
        mStoreId = storeId;
        mDisplayOpeningDate = displayOpeningDate;
        mName = name;
        mCity = city;
        mCountry = country;
        mStoreRegion = storeRegion;
        mCountryCode = countryCode;
        mPhone = phone;
        mCampaignConcepts = campaignConcepts;
        mDepartmentsWithConcepts = departmentsWithConcepts;
        mOpeningHours = openingHours;
        mOpeningHoursExceptions = openingHoursExceptions;
        mAddressLines = addressLines;
        mLongitude = longitude;
        mLatitude = latitude;
        mStoreSizes = storeSizeList;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A list written as null by
     * writeTypedList or writeStringList comes back as null, so an absent group stays absent after
     * the round trip.
     */
    protected Store(Parcel in) {
        mStoreId = in.readString();
        mDisplayOpeningDate = in.readString();
        mName = in.readString();
        mCity = in.readString();
        mCountry = in.readString();
        mStoreRegion = in.readParcelable(StoreRegion.class.getClassLoader());
        mCountryCode = in.readString();
        mPhone = in.readString();
        mCampaignConcepts = in.createTypedArrayList(StoreConcept.CREATOR);
        mDepartmentsWithConcepts = in.createTypedArrayList(StoreDepartment.CREATOR);
        mOpeningHours = in.createStringArrayList();
        mOpeningHoursExceptions = in.createStringArrayList();
        mAddressLines = in.createStringArrayList();
        // Coordinates travel as boxed values, so a null Double is carried through the parcel.
        mLongitude = (Double) in.readValue(Double.class.getClassLoader());
        mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        mStoreSizes = in.createTypedArrayList(Product.SizeInfoElement.CREATOR);
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public void setDisplayOpeningDate(String displayOpeningDate) {
        mDisplayOpeningDate = displayOpeningDate;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setStoreRegion(StoreRegion storeRegion) {
        mStoreRegion = storeRegion;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setCampaignConcepts(List<StoreConcept> campaignConcepts) {
        mCampaignConcepts = campaignConcepts;
    }

    public void setDepartmentsWithConcepts(List<StoreDepartment> departmentsWithConcepts) {
        mDepartmentsWithConcepts = departmentsWithConcepts;
    }

    public void setOpeningHours(List<String> openingHours) {
        mOpeningHours = openingHours;
    }

    public void setOpeningHoursExceptions(List<String> openingHoursExceptions) {
        mOpeningHoursExceptions = openingHoursExceptions;
    }

    public List<StoreDepartment> getDepartmentsWithConcepts() {
        return mDepartmentsWithConcepts;
    }

    public void setAddressLines(List<String> addressLines) {
        this.mAddressLines = addressLines;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public String getDisplayOpeningDate() {
        return mDisplayOpeningDate;
    }

    public String getName() {
        return mName;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public List<String> getOpeningHours() {
        return mOpeningHours;
    }

    public List<String> getOpeningHoursExceptions() {
        return mOpeningHoursExceptions;
    }

    public List<String> getAddressLines() {
        return mAddressLines;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public String getPhone() {
        return mPhone;
    }

    public List<StoreConcept> getCampaignConcepts() {
        return mCampaignConcepts;
    }

    public List<Product.SizeInfoElement> getStoreSizes() {
        return mStoreSizes;
    }

    public void setStoreSizes(List<Product.SizeInfoElement> storeSizes) {
        this.mStoreSizes = storeSizes;
    }

    /**
     * Returns true only if the store satisfies every concept filter in the map; filters of other
     * kinds are skipped, and an empty map gives true. For example, department filter D1 plus
     * campaign filter C2 on a store that has department D1 but no concept C2 fails at C2 and
     * returns false.
     */
    public boolean appliesToFilters(HashMap<String, StoreLocatorFilter> appliedFilters) {
        for (String filterKey : appliedFilters.keySet()) {
            if (appliedFilters.get(filterKey) instanceof StoreLocatorConceptFilter) {
                StoreLocatorConceptFilter locatorFilter = (StoreLocatorConceptFilter) appliedFilters.get(filterKey);
                // DEPARTMENT_FILTER types of filters checking.
                if (locatorFilter.getFilterType() == StoreLocatorConceptFilter.FilterType.DEPARTMENT_FILTER) {
                    if (!appliesToDepartmentFilter(locatorFilter)) {
                        return false;
                    }
                } else if (locatorFilter.getFilterType() == StoreLocatorConceptFilter.FilterType
                        .CAMPAIGN_CONCEPT_FILTER) {
                    // CAMPAIGN_CONCEPT_FILTER types of filters checking.
                    if (!appliesToConceptFilter(locatorFilter)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Searches only the store's top-level departmentsWithConcepts list, not departments nested
     * inside concepts; a null list never matches.
     */
    private boolean appliesToDepartmentFilter(StoreLocatorConceptFilter locatorFilter) {
        List<StoreDepartment> departmentsWithConcepts = getDepartmentsWithConcepts();
        if (departmentsWithConcepts != null) {
            for (StoreDepartment storeDepartment : departmentsWithConcepts) {
                if (storeDepartment.getDepartmentId().equals(locatorFilter.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Compares only the campaign concepts, not concepts nested under departments; a null list
     * never matches.
     */
    private boolean appliesToConceptFilter(StoreLocatorConceptFilter locatorFilter) {
        List<StoreConcept> campaignConcepts = getCampaignConcepts();
        if (campaignConcepts != null) {
            for (StoreConcept storeConcept : campaignConcepts) {
                if (storeConcept.getConceptId().equals(locatorFilter.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Linear scan that compares each size element's joshuaSizeCode with the argument. A null list,
     * a null argument and null elements all count as no match, so a store parsed without a
     * SizeMapper never matches.
     */
    public boolean containsSizeWithJoshuaSizeCode(final String joshuaSizeCode) {
        if (mStoreSizes != null && joshuaSizeCode != null) {
            for (final Product.SizeInfoElement sie : mStoreSizes) {
                if (sie != null && sie.joshuaSizeCode.equals(joshuaSizeCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back; the region, concepts,
     * departments and sizes are each written through their own writeToParcel.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStoreId);
        dest.writeString(mDisplayOpeningDate);
        dest.writeString(mName);
        dest.writeString(mCity);
        dest.writeString(mCountry);
        dest.writeParcelable(mStoreRegion, flags);
        dest.writeString(mCountryCode);
        dest.writeString(mPhone);
        dest.writeTypedList(mCampaignConcepts);
        dest.writeTypedList(mDepartmentsWithConcepts);
        dest.writeStringList(mOpeningHours);
        dest.writeStringList(mOpeningHoursExceptions);
        dest.writeStringList(mAddressLines);
        // mLongitude and mLatitude stay null when coordinate parsing failed, so they are written boxed.
        dest.writeValue(mLongitude);
        dest.writeValue(mLatitude);
        dest.writeTypedList(mStoreSizes);
    }

    /**
     * Android looks up this static field by name to recreate a Store from a parcel, including when
     * a Store list is read back as typed items.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
