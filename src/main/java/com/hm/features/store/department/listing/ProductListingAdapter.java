/*
 * Adapts a list of products to grid cells of a known column count, binding each product into a
 * ProductListingItem view and optionally adding one extra position at the end for a loading
 * footer. Products are appended with addProduct or addProducts and removed with clear. getView
 * sends the footer position to the item's setProgress and every other position to setProduct,
 * together with a flag that tells whether any other product in the same grid row has an old price.
 */
package com.hm.features.store.department.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.store.products.Product;

import java.util.ArrayList;

public class ProductListingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Product> mProducts;
    private int mColumnCount;
    private boolean mShowFooter;
    private boolean mAnimateFooterIntoView;
    private boolean mSalesDepartment;

    public ProductListingAdapter(Context context, int columns, boolean isInSalesDepartment) {
        mProducts = new ArrayList<Product>();
        mContext = context;
        mShowFooter = false;
        mAnimateFooterIntoView = false;
        mColumnCount = columns;
        mSalesDepartment = isInSalesDepartment;
    }

    @Override
    public int getCount() {
        // The footer counts as one extra position after the last product, so getView sees it at
        // index size().
        return mShowFooter ? mProducts.size() + 1 : mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addProduct(Product product) {
        mProducts.add(product);
    }

    public void addProducts(ArrayList<Product> products) {
        if (products != null) {
            mProducts.addAll(products);
        }
    }

    public void clear() {
        mProducts.clear();
    }

    public void enableItems() {
        ProductListingItem.enableTouch();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.product_listing_item, parent, false);
        }
        // The footer is always the last position; it is rendered as a spinner instead of a
        // product.
        if (mShowFooter && position == getCount() - 1) {
            ((ProductListingItem) convertView).setProgress(mAnimateFooterIntoView);
            if (mAnimateFooterIntoView) {
                // The slide-in animation plays only on the first footer bind after
                // setFooterProgressVisible, so later rebinds of the footer do not animate again.
                mAnimateFooterIntoView = false;
            }
        } else {
            boolean neighboursOnSale = areNeighboursOnSale(position);
            ((ProductListingItem) convertView).setProduct(mProducts.get(position), position, neighboursOnSale, mSalesDepartment);
        }
        return convertView;
    }

    /**
     * Scans only the indices that share this position's row, and reports whether any other product
     * there has a non-empty old price. For example, with 2 columns and position 3: row 1, range 1
     * to 4, and only index 2 is in row 1. mColumnCount must be positive.
     */
    private boolean areNeighboursOnSale(int position) {
        int row = position / mColumnCount;
        int minIndex = Math.max(0, position - mColumnCount);
        int maxIndex = Math.min(mProducts.size(), mColumnCount + position);
        boolean result = false;
        for (int i = minIndex; i < maxIndex; ++i) {
            if (i != position && row == i / mColumnCount) {
                String oldPrice = mProducts.get(i).getOldPrice();
                if (oldPrice != null && !"".equals(oldPrice)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void setFooterProgressVisible(boolean visible) {
        mShowFooter = visible;
        // The animate flag is set on every call, so the next footer bind animates.
        mAnimateFooterIntoView = true;
    }
}
