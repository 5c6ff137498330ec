/*
 * Holds one department entry, filled in field by field by the category parser and read by the list
 * adapter when it draws a row and handles a click. Every field starts as null or false and changes
 * only through its setter. Where the tracking name is read, the display name is used in its place
 * when it is null. The dim id is only passed on to the product listing.
 */
package com.hm.features.store.department;

/**
 * Class for representing a department entry in the parsed data.
 */
public class Department {

    private String mCode;
    private String mName;
    private String mImageUrl;
    private String mTrackingName;
    /**
     * When true, a click opens another department selector level instead of a product listing, and
     * the row shows its arrow.
     */
    private boolean mHasSubtypes;
    private String mDimId;

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getTrackingName() {
        return mTrackingName;
    }

    public void setTrackingName(String mName) {
        this.mTrackingName = mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public boolean getHasSubtypes() {
        return mHasSubtypes;
    }

    public void setHasSubtypes(boolean mHasSubtypes) {
        this.mHasSubtypes = mHasSubtypes;
    }

    /**
     * Sets the dimension id.
     * @param dimId the dimension id
     */
	public void setDimId(String dimId) {
		this.mDimId = dimId;
		
	}
	public String getDimId() {
		return mDimId;
		
	}

}
