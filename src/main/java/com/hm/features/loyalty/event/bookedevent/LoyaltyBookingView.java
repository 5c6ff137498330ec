/*
 * A row view that shows one booking's title and formatted start date in two text views. The text
 * views are looked up in onFinishInflate, so setBooking only works on a view inflated from a
 * layout that contains both ids.
 */
package com.hm.features.loyalty.event.bookedevent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;

public class LoyaltyBookingView extends LinearLayout{

	private TextView mBookingDateTextView;
	private TextView mBookingTitleTextView;

	public LoyaltyBookingView(Context context) {
		super(context);
	}

	public LoyaltyBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mBookingDateTextView = (TextView) findViewById(R.id.loyalty_booking_date);
		mBookingTitleTextView = (TextView) findViewById(R.id.loyalty_booking_title);
	}

	public void setBooking(Booking booking) {
		// A null booking leaves whatever text the row already showed.
		if (booking != null) {
			mBookingTitleTextView.setText(booking.getTitle());
			mBookingDateTextView.setText(booking.getFormattedStartDate());
		}
	}
}
