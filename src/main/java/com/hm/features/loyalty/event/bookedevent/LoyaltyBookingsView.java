/*
 * Rebuilds a vertical list of booking rows from a list of bookings. Each row is inflated into the
 * container found after inflation, and a tap on it opens the booking's link in the web view screen
 * through Router.
 */
package com.hm.features.loyalty.event.bookedevent;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.navigation.Router;
import com.hm.utils.WebviewURLBuilder;

import java.util.List;

public class LoyaltyBookingsView extends LinearLayout {

	LinearLayout mBookingViewsContainerView;

	public LoyaltyBookingsView(Context context) {
		super(context);
	}

	public LoyaltyBookingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBookingViewsContainerView = (LinearLayout) findViewById(R.id.loyalty_booking_views_container);
	}

	public void setBookings(List<Booking> bookings) {
		// Old rows are removed first, so each call replaces the list rather than adding to it; a
		// null list leaves the container empty.
		mBookingViewsContainerView.removeAllViews();
		if (bookings != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (final Booking booking : bookings) {
				// Passing the parent with attachToRoot false applies the row layout's params, and
				// the row is added explicitly below.
				LoyaltyBookingView bookingView = (LoyaltyBookingView) inflater.inflate(R.layout.loyalty_booking_view, mBookingViewsContainerView, false);
				bookingView.setBooking(booking);
				bookingView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle arguments = new Bundle();
						// The link passes through WebviewURLBuilder before it is stored under the
						// extra key that the web view screen reads.
						String url = WebviewURLBuilder.buildWebviewUrl(getContext(), booking.getLink(),false);
						arguments.putString("com.hm.app.hmwebviewactivity.extra_url", url);
						Router.gotoLink(getContext().getString(R.string.router_link_webview), arguments, getContext());
					}
				});
				mBookingViewsContainerView.addView(bookingView);
			}
		}
	}
}
