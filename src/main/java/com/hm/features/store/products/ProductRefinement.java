package com.hm.features.store.products;

/**
 * A single refinement within a product dimension.
 */
public class ProductRefinement {
    private String mName;
    private String mId;
    private String mSearchString;
    private boolean mDisabled;
    private boolean mActive;
    
    /**
     * Constructor
     * @param name String to use as name
     * @param id String to use as id
     * @param searchString String to use as search string key-value pair
     * @param disabled true if refinement is disabled
     * @param active true if refinement should be activated
     */
    public ProductRefinement(String name, String id, String searchString, 
        boolean disabled, boolean active) {
        mName = name;
        mId = id;
        mSearchString = searchString;
        mDisabled = disabled;
        // Goes through setActive, so a refinement created as disabled never becomes active even if
        // active is true.
        setActive(active);
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the mSearchString
     */
    public String getSearchString() {
        return mSearchString;
    }
    
    /**
     * @return true if the refinement is not disabled
     */
    public boolean isEnabled() {
        return !mDisabled;
    }

    /**
     * @return is the active Refinement
     */
    public boolean isActive() {
        // Also checks disabled, so this is false for a disabled refinement whatever mActive holds.
        return !mDisabled && mActive;
    }

    /**
     * Sets the active refinement. Has no effect on a disabled refinement.
     * 
     * @param active
     */
    public void setActive(boolean active) {
        // Calls on a disabled refinement are ignored and mActive keeps its old value.
        if (!mDisabled) {
            mActive = active;
        }
    }
}
