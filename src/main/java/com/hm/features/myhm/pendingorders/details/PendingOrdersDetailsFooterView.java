/*
 * Fills the totals footer of a pending delivery: item count, product cost, cost after discount,
 * shipping, tax and total. The tax area takes one of three forms depending on whether an estimated
 * tax is present and whether tax applies. The discount row appears only when the two product costs
 * differ. All values come from a single PendingDelivery passed to updateView.
 */
package com.hm.features.myhm.pendingorders.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.text.Texts;

public class PendingOrdersDetailsFooterView extends LinearLayout {

    public PendingOrdersDetailsFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Updates the view.
     *
     * @param pendingDelivery pendingdelivery to show.
     */
    public void updateView(PendingDelivery pendingDelivery) {
        // Child views are looked up by id on each call, so the footer layout with these ids must
        // already be inflated; the count is shown as plain digits.
        int items = pendingDelivery.getNumberOfItems();
        ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_quantity))
                .setText(String.valueOf(items));
        ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_product_cost))
                .setText(pendingDelivery.getProductCost());
        ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_sub_total_cost))
                .setText(pendingDelivery.getProductCostAfterDiscount());
        ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_shipping_cost))
                .setText(pendingDelivery.getShippingCost());
        String estimatedTax = pendingDelivery.getEstimatedTax();
        // TextUtils.isEmpty is true for both null and "", and in either case the tax row and its
        // explanation are hidden. Otherwise, when tax applies, the estimated amount is shown with
        // an explanation. If tax does not apply, localized not-applicable texts fill both views
        // instead of the amount.
        if (TextUtils.isEmpty(estimatedTax)) {
            findViewById(R.id.my_pending_orders_details_footer_linearlayout_tax)
                    .setVisibility(View.GONE);
            findViewById(R.id.my_pending_orders_details_footer_textview_tax_details)
                    .setVisibility(View.GONE);
        } else if (pendingDelivery.isTaxApplicable()) {
            ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_tax))
                    .setText(estimatedTax);
            ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_tax_details))
                    .setText(Texts.get(getContext(),
                            "my.pending.orders.estimated.tax.explanation"));
        } else {
            ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_tax))
                    .setText(Texts.get(getContext(),
                            "my.pending.orders.estimated.tax.not.applicable.value"));
            ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_tax_details))
                    .setText(Texts.get(getContext(),
                            "my.pending.orders.estimated.tax.not.applicable.explanation"));
        }
        ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_total_cost))
                .setText(pendingDelivery.getTotalCost());

        // The costs are compared as strings, so the discount row shows whenever the two texts
        // differ, for example "100" against "100.00". getProductCost must not be null here, or
        // equals throws.
        if (!pendingDelivery.getProductCost()
                .equals(pendingDelivery.getProductCostAfterDiscount())) {
            ((TextView) findViewById(R.id.my_pending_orders_details_footer_textview_discount))
                    .setText(pendingDelivery.getDiscount());
            findViewById(R.id.my_pending_orders_details_footer_viewgroup_discount)
                    .setVisibility(View.VISIBLE);
        } else {
            // The discount row is hidden explicitly, so a view that showed a discount for an
            // earlier delivery does not keep it.
            findViewById(R.id.my_pending_orders_details_footer_viewgroup_discount)
                    .setVisibility(View.GONE);
        }
    }
}
