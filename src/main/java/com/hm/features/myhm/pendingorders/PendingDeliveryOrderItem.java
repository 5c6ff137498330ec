/*
 * Draws a single order row inside a pending-delivery card. It shows quantity, product name and
 * colour as one formatted string, the cost coloured red when the order is on sale, and a divider
 * that is hidden on the last row. showPressed and showReleased recolour the text and divider for a
 * pressed or normal look.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingOrder;

public class PendingDeliveryOrderItem extends RelativeLayout {
    
    private TextView mDetailsView;
    private TextView mCostView;
    private View mDividerView;

    public PendingDeliveryOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDetailsView = (TextView) findViewById(R.id.my_pending_delivery_order_item_textview_details);
        mCostView = (TextView) findViewById(R.id.my_pending_delivery_order_item_textview_cost);
        mDividerView = findViewById(R.id.my_pending_delivery_order_item_divider);
    }

    public void updateView(final PendingOrder pendingOrder, final boolean last) {
        // The quantity is turned into a string before formatting, so the resource format gets
        // three string arguments: quantity, product name and colour name.
        final String orderDetails = getContext().getString(R.string.my_pending_delivery_order_details,
                Integer.toString(pendingOrder.getQuantity()), pendingOrder.getProduct().getName(),
                pendingOrder.getColorName());
        mDetailsView.setText(orderDetails);
        mCostView.setText(pendingOrder.getTotalPrice());
        // Sale orders get a red cost and others get dark text. showPressed and showReleased later
        // overwrite this colour.
        if (pendingOrder.isOnSale()) {
            mCostView.setTextColor(getContext().getResources().getColor(R.color.text_red_normal));
        } else {
            mCostView.setTextColor(getContext().getResources().getColor(R.color.text_dark_normal));
        }
        // The caller passes last = true only for the final row, so no divider shows under it.
        if (last) {
            mDividerView.setVisibility(View.GONE);
        } else {
            mDividerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Uses one pressed colour for both texts and for the divider background.
     */
    protected void showPressed() {
        final int color = getContext().getResources().getColor(R.color.text_pressed); 
        mDetailsView.setTextColor(color);
        mCostView.setTextColor(color);
        mDividerView.setBackgroundColor(color);
    }
    
    /**
     * Sets the cost to dark text even for sale orders, so the red sale colour returns only when
     * updateView runs again.
     */
    public void showReleased() {
        final int color = getContext().getResources().getColor(R.color.text_dark_normal); 
        mDetailsView.setTextColor(color);
        mCostView.setTextColor(color);
        mDividerView.setBackgroundColor(getContext().getResources().getColor(R.color.general_divider));
    }
}
