/*
 * Array-backed adapter that reuses a recycled row or inflates my_shopping_details_item, then hands
 * that row the order row at its position.
 */
package com.hm.features.myhm.orderhistory.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.hm.R;
import com.hm.features.myhm.orderhistory.OrderRow;

import java.util.List;

/**
 * The rows of one delivered package, one OrderHistoryDetailsItem each.
 */
public class OrderHistoryDetailsAdapter extends ArrayAdapter<OrderRow> {

    public OrderHistoryDetailsAdapter(Context context, List<OrderRow> orderRows) {
        // Resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, orderRows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout root must be an OrderHistoryDetailsItem, or the cast fails.
        OrderHistoryDetailsItem item = (OrderHistoryDetailsItem) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.my_shopping_details_item, parent, false));
        item.setOrderRow(getItem(position));
        return item;
    }
}
