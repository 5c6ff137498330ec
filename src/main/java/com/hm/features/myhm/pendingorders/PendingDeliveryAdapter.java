/*
 * Starts empty, with deliveries added through ArrayAdapter's own methods. Each recycled or freshly
 * inflated PendingDeliveryItem is bound to the delivery at its position.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;

/**
 * Pending orders list: one PendingDeliveryItem per delivery.
 */
public class PendingDeliveryAdapter extends ArrayAdapter<PendingDelivery> {

    public PendingDeliveryAdapter(Context context) {
        super(context, 0);
    }

    /** Reopens the rows for taps after one of them has opened the details. */
    public void enableItems() {
        // A static call on PendingDeliveryItemLayout, not on one row, so it reaches every row at
        // once.
        PendingDeliveryItemLayout.enableTouch();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout root must be a PendingDeliveryItem, or the cast fails.
        PendingDeliveryItem item = (PendingDeliveryItem) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.my_pending_delivery_item, parent, false));
        // updateView must reset everything a recycled row shows.
        item.updateView(getItem(position));
        return item;
    }
}
