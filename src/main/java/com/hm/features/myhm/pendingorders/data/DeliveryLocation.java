/*
 * Holds the parts of a delivery address and joins the non-empty ones into one comma-separated
 * line, ordering city, region and postal code by the locale country. The parser fills it through
 * the setters, and the header view reads getLocation.
 */
package com.hm.features.myhm.pendingorders.data;

import android.content.Context;
import android.text.TextUtils;

import com.hm.utils.LocalizationFramework;

import java.util.Locale;

public class DeliveryLocation {

	private String mName;

	private String mCareOf;

	private String mAddressLine1;

	private String mAddressLine2;

	private String mCity;

	private String mRegion;

	private String mPostalCode;

	/**
	 * Example with name "N", line1 "L1", city "C", region "ca" and postal code "P": for "us" the
	 * result is "N, L1, C, CA P", and elsewhere it is "N, L1, ca, P C". Null or empty fields are
	 * skipped, and if every field is empty the result is "".
	 */
	public String getLocation(Context context) {

		StringBuilder locationStringBuilder = new StringBuilder();

		append(mName, locationStringBuilder);
		append(mCareOf, locationStringBuilder);
		append(mAddressLine1, locationStringBuilder);
		append(mAddressLine2, locationStringBuilder);
		
		// The country code for America are defined as us
		String locale = LocalizationFramework.getLocaleCountry(context);
        final boolean isAmerican = (locale.equals("us"));

        if(isAmerican) {
        	// Order should be City State Zip, as so, we start with city followed by state
        	append(mCity, locationStringBuilder);
        	// Upper-casing uses the device's default locale. A null region stays null, so only the
        	// postal code is written for that part.
        	concatenateAndAppend(mRegion != null ? mRegion.toUpperCase(Locale.getDefault()) : null, mPostalCode, locationStringBuilder);
        } else {
        	// Otherwise the order is Region, then PostalCode City
        	append(mRegion, locationStringBuilder);
        	concatenateAndAppend(mPostalCode, mCity, locationStringBuilder);
        }
        

		return locationStringBuilder.toString().trim();
	}

	/**
	 * Writes ", " before the value only when something is already in the builder, so the first
	 * part never gets a leading separator.
	 */
	private void append(String pValue, StringBuilder pLocation) {
		if (!TextUtils.isEmpty(pValue)) {
			if (pLocation.length() > 0) {
				pLocation.append(", ");
			}

			pLocation.append(pValue);
		}
	}

	/**
	 * Joins two values with one space into a single part. If one value is empty the other stands
	 * alone, and if both are empty nothing is added, not even a separator.
	 */
	private void concatenateAndAppend(String pFirstValue, String pSecondValue, StringBuilder pLocationBuilder) {
		if (!TextUtils.isEmpty(pFirstValue) || !TextUtils.isEmpty(pSecondValue)) {
			if (pLocationBuilder.length() > 0) {
				pLocationBuilder.append(", ");
			}

			if (!TextUtils.isEmpty(pFirstValue)) {
				pLocationBuilder.append(pFirstValue);
			}

			if (!TextUtils.isEmpty(pSecondValue)) {
				if (!TextUtils.isEmpty(pFirstValue)) {
					pLocationBuilder.append(" ");
				}
				pLocationBuilder.append(pSecondValue);
			}
		}
	}


	public String getCareOf() {
		return mCareOf;
	}

	public void setCareOf(String pCareOf) {
		mCareOf = pCareOf;
	}


	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}


	public String getAddressLine1() {
		return mAddressLine1;
	}

	public void setAddressLine1(String pAddressLine1) {
		mAddressLine1 = pAddressLine1;
	}


	public String getAddressLine2() {
		return mAddressLine2;
	}

	public void setAddressLine2(String pAddressLine2) {
		mAddressLine2 = pAddressLine2;
	}


	public String getRegion() {
		return mRegion;
	}

	public void setRegion(String pRegion) {
		mRegion = pRegion;
	}


	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String pPostalCode) {
		mPostalCode = pPostalCode;
	}


	public String getCity() {
		return mCity;
	}

	public void setCity(String pCity) {
		mCity = pCity;
	}

}
