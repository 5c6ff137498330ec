/*
 * Splits products into fixed-width rows and appends each row as a ProductCmsViewModel to a shared
 * component list that the caller owns. If the list already ends with an unfilled product row, that
 * row is removed and its products are placed in front of the new ones. A running count of inserted
 * products sets the index given to the next row. removeAllProductRows clears only product rows and
 * resets that count.
 */
package com.hm.cms.component.productlist;

import android.content.Context;

import com.hm.R;
import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductListingViewModelInserter {

    private Context mContext;
    private boolean mSaleDepartment;
    private List<CmsPageComponent> mCmsComponents;
    /**
     * Counts products passed in through addProductsToCmsComponentList since the last reset.
     * Products moved out of a removed partial row are not counted again.
     */
    private int mNumInsertedProducts;

    public ProductListingViewModelInserter(Context context, boolean saleDepartment, List<CmsPageComponent> cmsComponents) {
        mContext = context;
        mSaleDepartment = saleDepartment;
        mCmsComponents = cmsComponents;
    }

    /**
     * The list passed in is copied first, so the caller's list is never modified.
     */
    public void addProductsToCmsComponentList(List<Product> products) {
        int columnCount = getColumnCount();
        List<Product> productsToInsert = new ArrayList<>(products);
        // An incomplete last row is removed and its products are refilled together with the new ones.
        if (mCmsComponents.size() > 0 && mCmsComponents.get(mCmsComponents.size() - 1).getType() == CmsPageComponent.ViewComponentType.ProductListingRow) {
            ProductCmsViewModel productViewModel = (ProductCmsViewModel) mCmsComponents.get(mCmsComponents.size() - 1);
            if (productViewModel.getProducts().size() < getColumnCount()) {
                mCmsComponents.remove(productViewModel);
                productsToInsert.addAll(0, productViewModel.getProducts());
            }
        }
        // Read before mNumInsertedProducts is updated, so it reflects the earlier inserts only.
        int rowCount = getNumberOfProductRows();
        // Rounds up so that a remainder gets its own row. For example, with 2 columns, 5 products
        // give ceil(2.5) = 3 rows, covering the ranges [0,2), [2,4) and [4,5).
        int rowNumber = (int) Math.ceil((float) productsToInsert.size() / columnCount);
        for (int i = 0; i < rowNumber; i++) {
            int lastIndex = (i + 1) * columnCount;
            if (lastIndex > productsToInsert.size()) {
                lastIndex = productsToInsert.size();
            }
            // subList returns a view backed by productsToInsert, and each row keeps that view. The
            // local copy is never modified after this point.
            List<Product> rowProducts = productsToInsert.subList(i * columnCount, lastIndex);
            mCmsComponents.add(viewModelFromProduct(rowProducts, rowCount++));
        }
        // Adds only the new products' size, so the refilled products from a partial row are not
        // counted twice.
        mNumInsertedProducts += products.size();
    }

    /**
     * Other component types stay in place and keep their order. Only product rows are removed,
     * through the iterator so that removal is safe while looping.
     */
    public void removeAllProductRows() {
        Iterator<CmsPageComponent> cmsIterator = mCmsComponents.iterator();
        while (cmsIterator.hasNext()) {
            if (cmsIterator.next().getType() == CmsPageComponent.ViewComponentType.ProductListingRow) {
                cmsIterator.remove();
            }
        }
        mNumInsertedProducts = 0;
    }

    private CmsPageComponent viewModelFromProduct(List<Product> products, int rowCount) {
        return new ProductCmsViewModel(products, rowCount, mSaleDepartment);
    }

    /**
     * Read from an integer resource on every call, so the value can differ between device
     * configurations.
     */
    private int getColumnCount() {
        return mContext.getResources().getInteger(R.integer.product_listing_column_count);
    }

    public int getNumberOfInsertedProducts() {
        return mNumInsertedProducts;
    }

    private int getNumberOfProductRows() {
        return (int) (Math.ceil((float) getNumberOfInsertedProducts() / getColumnCount()));
    }
}
