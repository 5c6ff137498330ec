/*
 * Keeps an in-memory list of scanned products for a grid, builds each cell by inflating
 * scan_history_item as a ScanHistoryItem, and tracks a selection flag on every product.
 * addProducts and clear also hand a product list to ScanHistoryItem through a static setter, so
 * the cells and the adapter see the same data. Selection changes made through
 * checkAllScannedProducts and selectItem call notifyDataSetChanged so the grid redraws its check
 * states.
 */
package com.hm.features.scanner.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.scanner.ScannedProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter that feeds the GridView with products.
 */
public class ScanHistoryAdapter extends BaseAdapter {

    /**
     * Backing list in the order products were added; every position passed to the adapter methods
     * indexes into it.
     */
    private List<ScannedProduct> mProducts;

    private Activity mActivity;

    public ScanHistoryAdapter(Activity activity) {
        mProducts = new ArrayList<ScannedProduct>();
        mActivity = activity;
    }

    /*
     * interface implementation
     */
    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is cleared and refilled.
        return position;
    }

    public void addProducts(List<ScannedProduct> products) {
        if (products != null) {
            mProducts.addAll(products);
            // Passes this same list object rather than a copy, so ScanHistoryItem sees later
            // changes to it.
            ScanHistoryItem.setProducts(mProducts);
        }
    }

    public boolean isAtLeastOneItemSelected() {
        for (ScannedProduct product : mProducts) {
            if (product.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public int countSelectedItems() {
        int i = 0;
        for (ScannedProduct product : mProducts) {
            // Adds one for each selected product, so three products with two selected give 2.
            i = product.isSelected() ? ++i : i;
        }
        return i;
    }

    public boolean isItemSelected(ScannedProduct productSelected) {
        for (ScannedProduct product : mProducts) {
            // Matching uses ScannedProduct.equals, and the first equal product decides the result.
            if (product.equals(productSelected)) {
                return product.isSelected();
            }
        }
        return false;
    }

    public void clear() {
        mProducts.clear();
        // Hands ScanHistoryItem a new empty list, not mProducts, so a later addProducts call must
        // pass mProducts again.
        ScanHistoryItem.setProducts(new ArrayList<ScannedProduct>());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.scan_history_item, parent, false);
        }

        // Recycled views are retagged on each call, so the tag always holds the position currently
        // shown.
        view.setTag(Integer.valueOf(position));
        // The cast requires the root of scan_history_item to be a ScanHistoryItem; any other root
        // throws ClassCastException.
        ScanHistoryItem item = (ScanHistoryItem) view;
        item.setActivity(mActivity);
        item.setProduct(mProducts.get(position), position);
        return view;
    }

    /**
     * Returns true for an empty list.
     */
    public boolean areAllItemsResolved() {
        for (ScannedProduct product : mProducts) {
            if (!product.isResolved()) {
                return false;
            }
        }
        return true;
    }

    public void checkAllScannedProducts(boolean check) {
        for (ScannedProduct product : mProducts) {
            product.setSelected(check);
        }
        notifyDataSetChanged();
    }

    public void selectItem(int position, boolean check) {
        // The position must be within the list, or get throws IndexOutOfBoundsException.
        mProducts.get(position).setSelected(check);
        notifyDataSetChanged();
    }
}
