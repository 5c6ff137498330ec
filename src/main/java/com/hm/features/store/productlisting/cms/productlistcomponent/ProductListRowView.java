/*
 * Lays out one row of a product grid as a horizontal LinearLayout that holds a fixed number of
 * equal-width product items, with dividers between them. The items are created once in the
 * constructor. loadModel then fills them from the row's model, numbers each product by its
 * position across the whole grid, and blanks the leftover columns.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.cms.component.productlist.ProductCmsViewModel;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.store.productlisting.ProductListingItem;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * A view class for showing rows of product list items
 */
public class ProductListRowView extends LinearLayout implements CmsPageComponentView<ProductCmsViewModel> {

    /**
     * Holds one item per column in left-to-right order; loadModel indexes into it by product
     * position.
     */
    List<ProductListingItem> mProductListingItemList = new ArrayList<>();

    private ProductCmsViewModel mProductCmsViewModel;
    private final int mColumnCount;

    public ProductListRowView(Context context, int columnCount) {
        super(context);
        setDividerDrawable(getResources().getDrawable(R.drawable.product_listing_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        mColumnCount = columnCount;

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < mColumnCount; i++) {
            ProductListingItem productListingItem = (ProductListingItem) inflater.inflate(R.layout.product_listing_item, this, false);
            mProductListingItemList.add(productListingItem);

            LinearLayout.LayoutParams layoutParams = (LayoutParams) productListingItem.getLayoutParams();
            // Zero width with weight 1 splits the row width equally among all columns.
            layoutParams.width = 0;
            layoutParams.weight = 1;

            addView(productListingItem);
        }
    }

    @Override
    public void loadModel(ProductCmsViewModel cmsViewModel) {
        mProductCmsViewModel = cmsViewModel;
        //Put rows of items in the view
        List<Product> productList = mProductCmsViewModel.getProducts();
        // The model must hold no more products than there are columns, or get(i) on the item list
        // throws.
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            ProductListingItem productListingItem = mProductListingItemList.get(i);
            // Grid position is row index times column count plus column: row 2 of a 3-column grid,
            // column 1, gives 7.
            productListingItem.setProduct(product, mProductCmsViewModel.getRowIndex() * mColumnCount + i, mProductCmsViewModel.isSaleDepartment());
            productListingItem.setVisibility(View.VISIBLE);
        }

        if (mProductCmsViewModel.isShowLoadingSpinner() && productList.size() > 0) {
            // Only the last filled item gets setProgress(false), and only when the model asks for
            // the loading spinner.
            mProductListingItemList.get(productList.size() - 1).setProgress(false);
        }

        //hide the rest
        for (int j = productList.size(); j < mProductListingItemList.size(); j++) {
            ProductListingItem productListingItem = mProductListingItemList.get(j);
            // INVISIBLE rather than GONE keeps the space of the empty columns, so a short last row
            // keeps the same item widths as full rows.
            productListingItem.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ProductCmsViewModel getModel() {
        return mProductCmsViewModel;
    }
}
