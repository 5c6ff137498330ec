/*
 * Renders the header row of the pending orders list from a PendingDeliveriesSummary, and can turn
 * the row into a tap target that opens the delivery location editor in a web view. onFinishInflate
 * looks up the child views and decides once, from the locale country, whether the notification
 * rows are shown. updateView then fills the texts, so it depends on inflation having finished.
 * setAddressChangeable installs or removes the touch feedback and the click that routes to the web
 * view, and that click reads the summary stored by the last updateView.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesSummary;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.WebviewURLBuilder;

/**
 * Header row of the pending orders list, showing the delivery location and, outside the US, the delivery
 * notification number.
 */
public class PendingOrdersHeaderView extends PendingDeliveryItemLayout {

	/**
	 * Summary from the last updateView call; the click handler opens the editor only once this is
	 * non-null.
	 */
	private PendingDeliveriesSummary mSummary;

	private TextView mDeliveryNotificationsValueView;
	private TextView mLocationValueView;
	private View mMoreArrow;
	/**
	 * Fixed in onFinishInflate; when false, updateView never writes to the hidden notification
	 * value view.
	 */
	private boolean mShowingDeliveryNotificationInfo;

	public PendingOrdersHeaderView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skips all lookups in layout previews, so every view field stays null there.
		if (!isInEditMode()) {
			mDeliveryNotificationsValueView = (TextView) findViewById(R.id.my_pending_orders_header_textview_notification_value);
			mMoreArrow = findViewById(R.id.my_pending_delivery_item_more_arrow);

			// The country code for America are defined as us
			String locale = LocalizationFramework.getLocaleCountry(getContext());
			final boolean isAmerican = (locale.equals("us"));

			// Hide Delivery Notifications if its American country code
			if (isAmerican) {
				mShowingDeliveryNotificationInfo = false;
				findViewById(R.id.my_pending_orders_header_textview_notification_label).setVisibility(View.GONE);
				mDeliveryNotificationsValueView.setVisibility(View.GONE);
				// Remove the location label's top padding
				View locationLabel = findViewById(R.id.my_pending_orders_header_textview_location_label);
				// Only the top padding is zeroed; left, right and bottom padding are kept as they
				// were.
				locationLabel.setPadding(locationLabel.getPaddingLeft(), 0, locationLabel.getPaddingRight(),
						locationLabel.getPaddingBottom());
			} else {
				mShowingDeliveryNotificationInfo = true;
			}

			mLocationValueView = (TextView) findViewById(R.id.my_pending_orders_header_textview_location_value);

			// Default to being non clickable
			setAddressChangeable(false);
		}
	}

	/**
	 * Falls back to the pickup location when the delivery location builds an empty string, for
	 * example when every address field is null or empty. A protected account shows a fixed text in
	 * place of the phone number. Otherwise the phone number appears only when notifications are
	 * permitted, and the "off" text appears when they are not.
	 */
	public void updateView(PendingDeliveriesSummary pSummary, boolean pIsProtected) {
		mSummary = pSummary;

		String location = pSummary.getDeliveryLocation().getLocation(getContext());

		if (TextUtils.isEmpty(location)) {
			location = pSummary.getPickupLocation().getLocation(getContext().getApplicationContext());
		}

		mLocationValueView.setText(location);

		if (mShowingDeliveryNotificationInfo) {
			String pendingNotitfication;
			if (pIsProtected) {
				pendingNotitfication = Texts.get(getContext(), "myhm.pending.protected.notification.number");
			} else {
				pendingNotitfication = pSummary.areNotificationsPermitted() ? pSummary.getCellPhone() : Texts.get(getContext(),
						"my.pending.orders.off");
			}
			mDeliveryNotificationsValueView.setText(pendingNotitfication);
		}
	}

	private void showPressed() {
		setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
	}

	public void showReleased() {
		setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
	}

	/**
	 * With true, both listeners are installed and the arrow is shown. With false, the arrow
	 * becomes INVISIBLE, so it still keeps its space in the layout, and only the touch listener is
	 * removed.
	 */
	public void setAddressChangeable(final boolean pAddressIsChangeable) {
		if (pAddressIsChangeable) {

			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent pEvent) {
					// The pressed background is drawn on ACTION_DOWN and restored on cancel or
					// outside events.
					if (sEnabled) {
						if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
							showPressed();
						}

						else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL || pEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
							showReleased();
						}
					}

					// Returning false leaves the event unconsumed, so the view's own touch
					// handling still runs and can fire the click listener below.
					return false;
				}
			});

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sEnabled) {
						// Block further clicks until re-enabled
						sEnabled = false;
						if (mSummary != null) {
							// Extract web view URL only if we have the summary
							String url = WebviewURLBuilder.buildWebviewUrl(getContext(),
									R.string.property_webview_url_my_orders_delivery_location, true);

							Bundle bundle = new Bundle();

							bundle.putString("com.hm.app.hmwebviewactivity.extra_title",
									Texts.get(getContext(), "my.pending.orders.edit.delivery.information"));

							bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
							bundle.putString("com.hm.app.hmwebviewactivity.extra_url", url);

							// Hands the title, the landscape flag and the URL to the router as
							// extras for the web view link.
							Router.gotoLink(getContext().getString(R.string.router_link_webview), bundle, getContext());
						}
					}
				}
			});

			mMoreArrow.setVisibility(View.VISIBLE);
		} else {
			mMoreArrow.setVisibility(View.INVISIBLE);
			setOnTouchListener(null);
		}
	}
}
