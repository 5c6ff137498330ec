/*
 * Extends Product with state specific to a scan: the raw barcode strings, online availability,
 * whether a lookup resolved the product, and a selection flag for lists. Equality and hashing use
 * only the numeric product id. Two instances with the same id therefore count as the same entry in
 * sets and maps, whatever their other fields hold.
 */
package com.hm.features.scanner;

import com.hm.features.store.products.Product;

public class ScannedProduct extends Product {
    
    private final String[] mBarcodes;
    
    private boolean mAvailableOnline = true;

    private boolean mResolved = false;
    
    /**
     * Variable is used to indicate that this instance is the selected one in a list of scanned product
     * objects.
     */
    private boolean mSelected = false;
    
    /**
     * Product id. Used to check if products are equal.
     */
    private int mId;

    /**
     * The id passed here is the only value that equals and hashCode read. The remaining Product
     * fields go straight to the superclass constructor.
     */
    public ScannedProduct(int productId, String name, String brand, String description, String price, String imageUrl, String productCode, boolean flag1, boolean flag2, String concept, String colour, boolean alternativeProduct, boolean availableOnline, boolean resolved, String[] barcodes) {
        super(name, brand, description, price, imageUrl, productCode, flag1, flag2, concept, colour, alternativeProduct);
        
        mAvailableOnline = availableOnline;
        mResolved = resolved;
        mBarcodes = barcodes;
        mId = productId;
    }
    
    /**
     * Used when only the scanned barcodes are known. The id stays 0, online availability defaults
     * to true and resolved to false, so any two such instances compare equal.
     */
    public ScannedProduct(String[] barcodes) {
        mBarcodes = barcodes;
    }

    public String[] getBarcodes() {
        return mBarcodes;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.mAvailableOnline = availableOnline;
    }

    public boolean isAvailableOnline() {
        return this.mAvailableOnline;
    }
    
    public boolean isResolved() {
        return this.mResolved;
    }
    
    public void setResolved(boolean resolved) {
        this.mResolved = resolved;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScannedProduct that = (ScannedProduct) o;

        if (mId != that.mId) return false;

        return true;
    }
    
    @Override
    public int hashCode() {
        return mId;
    }
}
