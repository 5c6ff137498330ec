/*
 * Holds one row of products for a CMS product listing, together with the row's position and
 * whether the row belongs to a sale department. It reports itself as a ProductListingRow with no
 * bottom divider. The loading-spinner flag is the only field that can change after construction.
 */
package com.hm.cms.component.productlist;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.products.Product;

import java.util.List;

public class ProductCmsViewModel implements CmsPageComponent {

    private List<Product> mProducts;
    /**
     * Set by ProductListingViewModelInserter from a running row counter. It is not the row's
     * position within the full component list.
     */
    private int mRowIndex;
    private boolean mSaleDepartment;
    private boolean mShowLoadingSpinner;

    public ProductCmsViewModel(List<Product> products, int rowIndex, boolean saleDepartment) {
        mProducts = products;
        mRowIndex = rowIndex;
        mSaleDepartment = saleDepartment;
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.ProductListingRow;
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

    public boolean isSaleDepartment() {
        return mSaleDepartment;
    }

    public void setShowLoadingSpinner(boolean showLoadingSpinner) {
        mShowLoadingSpinner = showLoadingSpinner;
    }

    public boolean isShowLoadingSpinner() {
        return mShowLoadingSpinner;
    }
}
