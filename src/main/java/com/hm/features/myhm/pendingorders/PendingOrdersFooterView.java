/*
 * Fills the footer below the pending-deliveries list from a PendingDeliveriesSummary. It shows the
 * total item count and total cost, then one total per payment type. The estimated tax appears in
 * one of three forms, chosen by the tax value and whether tax applies. The fragment calls
 * updateView on the UI thread each time it rebinds a summary, and every view is looked up on each
 * call instead of being cached.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesSummary;
import com.hm.text.Texts;
import com.hm.utils.ViewUtils;

public class PendingOrdersFooterView extends LinearLayout {

    public PendingOrdersFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a non-null summary. The item count is an int, so String.valueOf turns it into text.
     */
    public void updateView(final PendingDeliveriesSummary summary) {
        ((TextView) findViewById(R.id.my_pending_orders_footer_textview_quantity))
                .setText(String.valueOf(summary.getTotalNumberOfItems()));
        ((TextView) findViewById(R.id.my_pending_orders_footer_textview_total)).setText(summary.getTotalCost());
        // Each of the six payment types below goes through ViewUtils.setConditionalText with its
        // value view, its enclosing row group and the matching summary amount.
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_cash_on_delivery),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_cash_on_delivery), summary.getTotalCashOnDeliveryCost());
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_credit_card),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_credit_card), summary.getTotalCreditCardCost());
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_account),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_account), summary.getTotalAccountCost());
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_invoice_in_package),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_invoice_in_package), summary.getTotalInvoiceInPackageCost());
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_invoice),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_invoice), summary.getTotalInvoiceCost());
        ViewUtils.setConditionalText((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_giftcard),
                findViewById(R.id.my_pending_orders_footer_viewgroup_total_giftcard), summary.getTotalGiftcardCost());
        
        // The tax text picks a branch: an empty or null value hides the tax row and its details,
        // an applicable tax shows the value with an explanation, and any other case shows
        // not-applicable texts.
        String taxValue = summary.getTotalEstimatedTax();
        
        if (TextUtils.isEmpty(taxValue)) {
            findViewById(R.id.my_pending_orders_footer_viewgroup_total_tax).setVisibility(View.GONE);
            findViewById(R.id.my_pending_orders_footer_textview_tax_details).setVisibility(View.GONE);
        } else if (summary.isTaxApplicable()) {
            ((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_tax)).setText(taxValue);
            ((TextView) findViewById(R.id.my_pending_orders_footer_textview_tax_details)).setText(Texts.get(getContext(), "my.pending.orders.estimated.tax.explanation"));
        } else {
            ((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_tax)).setText(Texts.get(getContext(), "my.pending.orders.estimated.tax.not.applicable.value"));
            ((TextView) findViewById(R.id.my_pending_orders_footer_textview_tax_details)).setText(Texts.get(getContext(), "my.pending.orders.estimated.tax.not.applicable.explanation"));
        }

    }
}
