/*
 * Custom layout that shows one delivery package: delivery date, an optional time-slot line,
 * status, one child view per order row, total cost and a track link. Child views are looked up in
 * onFinishInflate, so setDeliveryPackage works only after inflation has finished. Because the row
 * container is emptied first, the same item can be bound again to another package. Tapping the
 * item routes to the package details screen with the package in a bundle.
 */
package com.hm.features.myhm.orderhistory;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;

public class OrderHistoryItem extends RelativeLayout {

    private View mBackground;
    private Context mContext;
    private TextView mDeliveryDate;
    private TextView mDeliveryStatus;
    private LinearLayout mOrderRowContainer;
    private TextView mTotalCost;
    private TextView mTrackDelivery;
    private TextView mTimeSlotDeliveryDate;
    /**
     * Both values are pixel sizes read from dimension resources in the constructor;
     * mBottomPaddingExtra becomes the total-cost bottom padding when the track link is hidden.
     */
    private int mPadding;
    private int mBottomPaddingExtra;

    private static boolean sEnabled = true;

    public OrderHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_padding);
        mBottomPaddingExtra = mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_bottom_padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackground = findViewById(R.id.my_shopping_item_layout_bg);
        mDeliveryDate = (TextView) findViewById(R.id.my_shopping_item_textview_delivery_date);
        mDeliveryStatus = (TextView) findViewById(R.id.my_shopping_item_textview_delivery_status);
        mOrderRowContainer =
                (LinearLayout) findViewById(R.id.my_shopping_item_layout_order_row_container);
        mTotalCost = (TextView) findViewById(R.id.my_shopping_item_textview_total_cost);
        mTrackDelivery = (TextView) findViewById(R.id.my_shopping_item_textview_track_package);
        mTimeSlotDeliveryDate = (TextView) findViewById(R.id.my_shopping_item_textview_time_slot_delivery_date);
    }

    /**
     * Fills every child view from the package and replaces the click listener, so it can be called
     * again for a new package.
     */
    protected void setDeliveryPackage(final DeliveryPackage deliveryPackage) {

        String deliveryDate = Texts.get(mContext, "my.shopping.delivery.date.title",
                deliveryPackage.getDeliveryDate());
        mDeliveryDate.setText(deliveryDate);
        // The time-slot line appears only when the package has a non-empty time-slot date; its
        // label is formatted from the localized type.
        if (!TextUtils.isEmpty(deliveryPackage.getTimeSlotDeliveryDate())) {
            mTimeSlotDeliveryDate.setVisibility(View.VISIBLE);
            String timeSlotDesc = Texts.get(mContext,
                    "orderhistory.deliverytime.label", deliveryPackage.getLocalizedType());
            showTimeSlotDeliveryDate(mTimeSlotDeliveryDate, timeSlotDesc, deliveryPackage.
                    getTimeSlotDeliveryDate());
        } else {
            mTimeSlotDeliveryDate.setVisibility(View.GONE);
        }
        String deliverStatus = Texts.get(mContext, "my.shopping.delivery.status.title",
                deliveryPackage.getLocalizedType());
        mDeliveryStatus.setText(deliverStatus);

        // Emptying the container first keeps rows from an earlier package from remaining when the
        // item is bound again.
        mOrderRowContainer.removeAllViews();
        boolean firstItem = true;
        for (OrderRow orderRow : deliveryPackage.getOrderRows()) {
            View rowView = orderRow.getView(mContext);
            // Only the first row's divider is hidden, so dividers fall between rows: three rows
            // show two dividers.
            if (firstItem) {
                // Remove divider from first item
                View divider = rowView.findViewById(R.id.my_shopping_order_row_view_divider);
                divider.setVisibility(View.GONE);
                firstItem = false;
            }
            mOrderRowContainer.addView(rowView);
        }

        String totalCost =
                Texts.get(mContext, "my.shopping.total.cost", deliveryPackage.getPackageTotal());
        mTotalCost.setText(totalCost);
        // With the track link shown the total cost has no bottom padding; without it, the extra
        // bottom padding is applied.
        if (deliveryPackage.isTrackLinkVisible()) {
            mTrackDelivery.setVisibility(View.VISIBLE);
            mTotalCost.setPadding(0, 0, 0, 0);
        } else {
            mTrackDelivery.setVisibility(View.GONE);
            mTotalCost.setPadding(0, 0, 0, mBottomPaddingExtra);
        }


        // The listener captures this package, so a click always routes with the package most
        // recently bound; it travels as a Serializable under "extra_delivery_package".
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_delivery_package", deliveryPackage);
                Router.gotoLink(mContext.getString(R.string.router_link_my_shopping_details), bundle, mContext);
            }
        });
    }


    /**
     * Builds "label, two spaces, value" with both parts bold, the label in the disabled colour and
     * the value in the normal colour. Example: label "Slot" and value "Morning" give "Slot
     * Morning", with label spans over 0–4 and the value spans moved to 6–13 when appended.
     */
    private void showTimeSlotDeliveryDate(final TextView textView, String label, String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.text_dark_normal);
        int disableColor = getResources().getColor(R.color.text_dark_disabled);

        //label with disabled color
        SpannableString ss = new SpannableString(label);

        CustomTypefaceSpan boldCTS = new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled, so the two
        // separator spaces take neither span.
        ss.setSpan(boldCTS, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(disableColor), 0, label.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        ssb.append("  ");

        //value with normal color
        SpannableString shopNameSpan = new SpannableString(value);

        CustomTypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD);
        shopNameSpan.setSpan(boldTypefaceSpan, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shopNameSpan.setSpan(new ForegroundColorSpan(color), 0, value.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(shopNameSpan);
        textView.setText(ssb);
    }

}
