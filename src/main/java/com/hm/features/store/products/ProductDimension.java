package com.hm.features.store.products;

import java.util.ArrayList;

/**
 * Class that contains a product dimension and the set of product refinements for
 * that product dimension.
 */
public class ProductDimension {
    private String mName;
    private String mId;
    private boolean mDisabled;
    private String mInfo;
    private ArrayList<ProductRefinement> mRefinements;

    /**
     * Constructor
     * @param name String to use as name
     * @param id String to use as id
     * @param disabled true if dimension is disabled
     * @param info String to use as information
     */
    public ProductDimension(String name, String id, boolean disabled, String info) {
        mName = name;
        mId = id;
        mDisabled = disabled;
        // The list starts empty and is never null, so callers of getProductRefinements can iterate
        // without a check.
        mRefinements = new ArrayList<ProductRefinement>();
        mInfo = info;
    }
    
    /**
     * Method for appending a product refinement to the dimension.
     * 
     * @param newRefinement the refinement to append
     */
    public void addProductRefinement(ProductRefinement newRefinement) {
        // No duplicate or null check; refinements are kept in the order they are added.
        mRefinements.add(newRefinement);
    }
    
    /**
     * Gets the dimension's name.
     * 
     * @return string containing the dimension's name
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the dimension's ID.
     * 
     * @return string containing the dimension's ID
     */
    public String getId() {
        return mId;
    }

    /**
     * Gets whether or not the product dimension is enabled. 
     * A dimension which is not selectable will be returned as disabled here.
     * 
     * @return true if the product dimension is enabled, false otherwise.
     */
    public boolean isEnabled() {
        // Inverts the stored disabled flag, so a dimension built with disabled=false reports
        // enabled.
        return !mDisabled;
    }

    /**
     * Gets the refinements that are related to the product dimension.
     *   
     * @return the array list containing the product refinements
     */
    public ArrayList<ProductRefinement> getProductRefinements() {
        // Returns the live list, not a copy, so changes made by a caller show up in this
        // dimension.
        return mRefinements;
    }
    
    /**
     * Gets information for the dimension.
     * 
     * @return string containing information for the dimension, or null if none was set
     */
    public String getInfo() {
        return mInfo;
    }
}
