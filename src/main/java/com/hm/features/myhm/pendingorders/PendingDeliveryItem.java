/*
 * Shows one pending delivery as a tappable card: date, item count, payment method, optional
 * shipping method, total, and one child row per order in the delivery. The fragment's list adapter
 * presumably calls updateView to bind a delivery. A tap parcels that delivery into a bundle and
 * routes to the pending-details screen. A static flag inherited from PendingDeliveryItemLayout
 * blocks repeat taps across all items until enableTouch resets it. The touch listener swaps
 * between pressed and normal backgrounds, and the fragment restores the normal look through
 * showReleased.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.pendingorders.data.PendingOrder;
import com.hm.navigation.Router;
import com.hm.text.Texts;

public class PendingDeliveryItem extends PendingDeliveryItemLayout {

    private TextView mDeliveryDateView;
    private TextView mQuantityView;
    private TextView mPaymentMethodValueView;
    private TextView mDeliveryMethodValueView;
    private TextView mTotalView;
    private ViewGroup mOrdersGroup;
    /**
     * Context from the constructor, used for text lookups, the inflater service and routing.
     */
    private Context mContext;
    /**
     * Set by updateView and read by the click handler, so a tap before the first bind would send
     * null.
     */
    private PendingDelivery mPendingDelivery;

    public PendingDeliveryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sEnabled is static, so it is shared by every item. The first tap clears it, and
                // later taps on any item do nothing until enableTouch sets it back.
                if (sEnabled) {
                    sEnabled = false;
                    Bundle bundle = new Bundle();
                    // The delivery goes into the bundle as a Parcelable under this extra key.
                    bundle.putParcelable("com.hm.features.myhm.myorders.pendingordersdetailsactivity.extra_pending_delivery",
                            mPendingDelivery);
                    Router.gotoLink(mContext.getString(R.string.router_link_my_pending_details), bundle, mContext);
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed background is shown on ACTION_DOWN and restored only on CANCEL or
                // OUTSIDE. ACTION_UP is not handled, so after a normal tap the pressed look stays
                // until showReleased is called.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPressed();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    showReleased();
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
    }

    /**
     * The views are looked up once after inflation, and updateView depends on them, so it can only
     * be called after this has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDeliveryDateView = (TextView) findViewById(R.id.my_pending_delivery_item_textview_date);
        mQuantityView = (TextView) findViewById(R.id.my_pending_delivery_item_textview_quantity);
        mPaymentMethodValueView = (TextView) findViewById(R.id.my_pending_delivery_item_textview_payment_method_value);
        mDeliveryMethodValueView = (TextView) findViewById(R.id.my_pending_delivery_item_textview_shipping_method_value);
        mTotalView = (TextView) findViewById(R.id.my_pending_delivery_item_textview_total);
        mOrdersGroup = (ViewGroup) findViewById(R.id.my_pending_delivery_item_viewgroup_orders);
    }

    public void updateView(final PendingDelivery pendingDelivery) {
        mPendingDelivery = pendingDelivery;

        mDeliveryDateView.setText(Texts.get(mContext, "my.pending.delivery.date", pendingDelivery.getShippingDate()));
        mQuantityView.setText(Texts.get(mContext, "my.pending.delivery.quantity",
                pendingDelivery.getNumberOfItems()));
        mPaymentMethodValueView.setText(pendingDelivery.getPaymentMethod(getContext()));

        String shippingMethod = pendingDelivery.getShippingMethod();
        mDeliveryMethodValueView.setText(shippingMethod);
        // TextUtils.isEmpty treats null and "" alike. In both cases the value and its label are
        // hidden together, so no label is left without a value.
        if (TextUtils.isEmpty(shippingMethod)) {
            mDeliveryMethodValueView.setVisibility(View.GONE);
            findViewById(R.id.my_pending_delivery_item_textview_shipping_method_label).setVisibility(View.GONE);
        } else {
            mDeliveryMethodValueView.setVisibility(View.VISIBLE);
            findViewById(R.id.my_pending_delivery_item_textview_shipping_method_label).setVisibility(View.VISIBLE);
        }
        mTotalView.setText(Texts.get(mContext, "my.pending.delivery.total", pendingDelivery.getTotalCost()));

        // Inflater used to build one order row per PendingOrder.
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old rows are removed first, so rebinding a recycled item to another delivery does not
        // stack up rows.
        mOrdersGroup.removeAllViews();
        // The size is read once and is also used to find the last row.
        for (int i = 0, size = pendingDelivery.getPendingOrders().size(); i < size; i++) {
            PendingOrder order = pendingDelivery.getPendingOrders().get(i);
            // attachToRoot is false, so the row gets its layout params from mOrdersGroup but is
            // added explicitly below.
            PendingDeliveryOrderItem item = (PendingDeliveryOrderItem) inflater.inflate(
                    R.layout.my_pending_delivery_order_item, mOrdersGroup, false);
            // Only the final row gets last = true. With 3 orders, rows 0 and 1 keep their divider
            // and row 2 hides it.
            item.updateView(order, i == size - 1);
            mOrdersGroup.addView(item);
        }
    }

    private void showPressed() {
        setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
    }

    /**
     * Public so the fragment can clear a pressed background that ACTION_UP left in place.
     */
    public void showReleased() {
        setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
    }
}
