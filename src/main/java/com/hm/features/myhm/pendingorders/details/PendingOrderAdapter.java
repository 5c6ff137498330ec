/*
 * Backs the order list on the pending-delivery details screen. add stores a PendingDelivery and
 * adopts the list from its getPendingOrders as the adapter's data. getView reuses or inflates a
 * PendingOrdersDetailsItem for each row and passes it the whole delivery plus the row position.
 * Each row then looks up its own order by that position, so the stored delivery and the list must
 * both come from the same add call. The fragment calls clear, then add, then notifyDataSetChanged.
 */
package com.hm.features.myhm.pendingorders.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.pendingorders.data.PendingOrder;

import java.util.ArrayList;

public class PendingOrderAdapter extends BaseAdapter {

    private Context mContext;
    private PendingDelivery mPendingDelivery;
    /**
     * Starts as an empty list, so getCount returns 0 until add is called; add then swaps this
     * reference for the delivery's own list.
     */
    private ArrayList<PendingOrder> mPendingOrders;
    private PendingOrdersDetailsItem.PendingOrderDetailsItemClickListener mClickListener;

    /**
     * Creates a PendingDelivery adapter.
     *
     * @param context     The context.
     * @param clickListener The listener for clicks.
     */
    public PendingOrderAdapter(Context context,
                               PendingOrdersDetailsItem.PendingOrderDetailsItemClickListener clickListener) {
        mClickListener = clickListener;
        mContext = context;
        mPendingOrders = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PendingOrdersDetailsItem view = (PendingOrdersDetailsItem) convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // The row is inflated without a parent, and the shared click listener is attached only
            // when a row is first created; recycled rows keep the listener they already hold.
            view = (PendingOrdersDetailsItem)
                    inflater.inflate(R.layout.my_pending_orders_details_item, null);
            view.setItemClickListener(mClickListener);
        }

        view.updateView(mPendingDelivery, position);
        return view;
    }

    @Override
    public int getCount() {
        return mPendingOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mPendingOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Clears all pending orders.
     */
    protected void clear() {
        mPendingOrders.clear();
    }

    /**
     * Sets the pending delivery whose pending orders are shown, replacing the current list.
     *
     * @param pendingDelivery The pendingDelivery to show.
     */
    protected void add(PendingDelivery pendingDelivery) {
        // Both fields are set together, which keeps getCount in step with the list each row
        // indexes into.
        mPendingDelivery = pendingDelivery;
        mPendingOrders = pendingDelivery.getPendingOrders();
    }
}
