/*
 * Array-backed adapter that reuses a recycled row or inflates my_shopping_item, then hands that
 * row the package at its position.
 */
package com.hm.features.myhm.orderhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.hm.R;

import java.util.List;

/**
 * Order history list: one OrderHistoryItem per delivered package.
 */
public class DeliveryPackageAdapter extends ArrayAdapter<DeliveryPackage> {

    public DeliveryPackageAdapter(Context context, List<DeliveryPackage> deliveryPackages) {
        // Resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, deliveryPackages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout root must be an OrderHistoryItem. With a single view type, recycled views are
        // of the same class.
        OrderHistoryItem item = (OrderHistoryItem) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.my_shopping_item, parent, false));
        item.setDeliveryPackage(getItem(position));
        return item;
    }
}
