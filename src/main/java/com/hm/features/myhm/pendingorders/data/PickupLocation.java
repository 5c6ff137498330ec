package com.hm.features.myhm.pendingorders.data;

import android.content.Context;

import com.hm.utils.LocalizationFramework;

public class PickupLocation {

    private boolean mHomeDelivery;
    private String mCareOf;
    private String mStreet;
    private String mBusinessName;
    private String mPostalCode;
    private String mCity;
    private String mRegion;
    private String mBuildingName;
    private String mStreetAddress;
    private String mPostalAddress;

    /**
     * Builds a comma separated address; US locales use a different set of fields.
     */
    public String getLocation(final Context context) {
        // A separator is added only when the builder already holds text, so skipped fields never
        // leave a leading or doubled comma.
        final StringBuilder location = new StringBuilder();

        // The match is exact and case-sensitive, so "US" takes the non-US branch.
        if (LocalizationFramework.getLocaleCountry(context).equals("us")) {

            // Null and empty values are skipped alike; a value made only of spaces is still
            // appended.
            if (mCareOf != null && !"".equals(mCareOf)) {
                location.append(mCareOf);
            }
            if (mStreet != null && !"".equals(mStreet)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mStreet);
            }
            if (mBusinessName != null && !"".equals(mBusinessName)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mBusinessName);
            }
            // Example: care-of null, street "Main St 1", postal code "12345" and city "Town" give
            // "Main St 1, 12345, Town".
            if (mPostalCode != null && !"".equals(mPostalCode)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mPostalCode);
            }
            if (mCity != null && !"".equals(mCity)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mCity);
            }
            if (mRegion != null && !"".equals(mRegion)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mRegion);
            }
        } else {
            // The US fields are ignored here even if set, just as the international fields are
            // ignored in the US branch.
            if (mBuildingName != null && !"".equals(mBuildingName)) {
                location.append(mBuildingName);
            }
            if (mStreetAddress != null && !"".equals(mStreetAddress)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mStreetAddress);
            }
            if (mPostalAddress != null && !"".equals(mPostalAddress)) {
                if (location.length() > 0) {
                    location.append(", ");
                }
                location.append(mPostalAddress);
            }
        }

        // trim removes whitespace only at the two ends, such as spaces at the start of the first
        // field or the end of the last; with no usable fields the result is "".
        return location.toString().trim();
    }

    public void setBuildingName(String buildingName) {
        mBuildingName = buildingName;
    }

    public void setStreetAddress(String streetAddress) {
        mStreetAddress = streetAddress;
    }

    public void setPostalAddress(String postalAddress) {
        mPostalAddress = postalAddress;
    }

    public void setHomeDelivery(boolean homeDelivery) {
        mHomeDelivery = homeDelivery;
    }

    public void setCareOf(String careOf) {
        mCareOf = careOf;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }
}
