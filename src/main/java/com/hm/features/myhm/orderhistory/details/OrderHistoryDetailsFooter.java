/*
 * Fills the order-details footer from one DeliveryPackage: the total, an optional discount and
 * subtotal, a shared row that shows either a return fee or a shipping cost, an optional tax row,
 * the package total, and refund lines. populate must run after the footer layout is inflated,
 * because every view is found by id inside it. It hides rows but never sets them visible again, so
 * it expects a freshly inflated footer.
 */
package com.hm.features.myhm.orderhistory.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.orderhistory.DeliveryPackage;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ViewUtils;

public class OrderHistoryDetailsFooter extends LinearLayout {

	/**
	 * Kept for text lookups and color resources in populate.
	 */
	private Context mContext;

	public OrderHistoryDetailsFooter(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	protected void populate(DeliveryPackage deliveryPackage) {
		((TextView) findViewById(R.id.my_shopping_details_footer_textivew_total_before_discount))
				.setText(deliveryPackage.getTotal());
        // The discount rows show only when the two totals differ as strings, for example "50,00"
        // and "40,00". Equal strings hide the divider, discount and subtotal rows. getTotal() must
        // be non-null here.
        if (deliveryPackage.getTotal().equals(deliveryPackage.getTotalAfterDiscount())) {
            findViewById(R.id.my_shopping_details_footer_imageview_divider).setVisibility(View.GONE);
            findViewById(R.id.my_shopping_details_footer_layout_discount).setVisibility(View.GONE);
            findViewById(R.id.my_shopping_details_footer_layout_sub_total).setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.my_shopping_details_footer_textivew_discount))
                    .setText(deliveryPackage.getDiscount());
            ((TextView) findViewById(R.id.my_shopping_details_footer_textivew_sub_total))
                    .setText(deliveryPackage.getTotalAfterDiscount());
        }
		String returnFee = deliveryPackage.getReturnFee();
		// A non-null, non-empty return fee wins over the delivery fee. The shared row then gets
		// the return-fee title and red text; otherwise it gets the shipment title, the delivery
		// fee and dark text. Both branches set the color, so the row never keeps a color from an
		// earlier state.
		if (returnFee != null && !"".equals(returnFee)) {
			((TextView) findViewById(R.id.my_shopping_details_footer_textivew_shipment_or_return_title))
			.setText(Texts.get(mContext, "my.shopping.details.return.fee.title"));
			TextView returns = ((TextView) findViewById(R.id.my_shopping_details_footer_textivew_shipment_or_return));
			returns.setText(deliveryPackage.getReturnFee());			
			returns.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
		} else {
			((TextView) findViewById(R.id.my_shopping_details_footer_textivew_shipment_or_return_title))
			.setText(Texts.get(mContext, "my.shopping.details.shipment.cost.title"));
			TextView shipment = ((TextView) findViewById(R.id.my_shopping_details_footer_textivew_shipment_or_return));
			shipment.setText(deliveryPackage.getDeliveryFee());
			shipment.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
		};

		String tax = deliveryPackage.getTax();
		// The tax row shows only when the locale country is "us", matched ignoring case, and the
		// tax string is non-empty. For example, country "US" with tax "" hides the whole tax
		// layout.
		if (LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("us") && tax != null
				&& !"".equals(tax)) {
			((TextView) findViewById(R.id.my_shopping_details_footer_textivew_tax)).setText(tax);
		} else {
			findViewById(R.id.my_shopping_details_footer_layout_tax).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.my_shopping_details_footer_textview_total)).setText(
				deliveryPackage.getPackageTotal());

		ViewUtils.setConditionalText((TextView)findViewById(R.id.my_pending_orders_footer_textview_total_refund_to_giftcard),
					  findViewById(R.id.my_shopping_details_footer_total_refund_to_giftcard),
					  deliveryPackage.getRefundToGiftCard());

		if (!TextUtils.isEmpty(deliveryPackage.getRefundToPaymentMethod())){
			// The label is "<refund label> <payment method>", joined by one space. It uses the
			// payment method name, not the refund amount, and is set only when a refund to the
			// payment method exists.
			String refundToFormatted =  String.format("%s %s",Texts.get(getContext(),"giftcard.refund.to.label"),deliveryPackage.getPaymentMethod());
			((TextView) findViewById(R.id.my_pending_orders_footer_textview_total_refund_to_paymentmethod_label)).setText(refundToFormatted);
		}

		ViewUtils.setConditionalText((TextView)findViewById(R.id.my_pending_orders_footer_textview_total_refund_to_paymentmethod),
					  findViewById(R.id.my_shopping_details_footer_total_refund_to_paymentmethod),
					  deliveryPackage.getRefundToPaymentMethod());


		// When there is a gift-card refund, the total row's label is replaced by the refund title.
		// The total value set above stays as it is.
		if (!TextUtils.isEmpty(deliveryPackage.getRefundToGiftCard())){
			((TextView) findViewById(R.id.my_shopping_details_footer_textview_total_label)).setText(Texts.get(	getContext(), "giftcard.refund.title"));
		}

	}

}
