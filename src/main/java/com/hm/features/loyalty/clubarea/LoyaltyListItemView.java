/*
 * Binds one LoyaltyItem to a list row. It loads the image, fills title, vignette and link text,
 * then picks a news, offer or event layout from the item type and the booking flag. It also
 * attaches a touch highlight and click navigation. Child views are found in onFinishInflate, so
 * binding needs an inflated row. Rows are recycled, so each layout branch sets the visibility of
 * the sections it owns, hiding content left from a previous item. The click handler reads
 * mLoyaltyItem when clicked, so it opens the most recently bound item.
 */
package com.hm.features.loyalty.clubarea;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.loyalty.LoyaltyItem;
import com.hm.features.loyalty.event.EventDetails;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.features.loyalty.offer.LoyaltyOfferTypeHelper;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.widget.CircleView;

public class LoyaltyListItemView extends RelativeLayout {

	private ImageView mImageView;

	private TextView mTitleTextView;
	private TextView mVignetteTextView;
	private TextView mLinkTextView;
	private TextView mPreambleTextView;

	private View mLinkTextContainerView;
	private View mValidUntilContainerView;
	private TextView mValidUntilTextView;

	private CircleView mPromotionalMarkerView;

	private View mEventDetailsContainerView;
	private TextView mAvailabilityTextView;
	private TextView mLastRegistrationDateTextView;

	/**
	 * One placeholder drawable is reused for every image load of this row.
	 */
	private ColorDrawable mImagePlaceholderDrawable;

	private ImageLoader mImageLoader;
	
	private LoyaltyItem mLoyaltyItem; 

	public LoyaltyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoyaltyListItemView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Runs from both constructors, before inflation, so only resources and the loader are
		// touched here.
		mImagePlaceholderDrawable = new ColorDrawable(getResources().getColor(R.color.image_placeholder_background));
		mImageLoader = ImageLoader.getInstance(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.loyalty_listitem_image);
		mTitleTextView = (TextView) findViewById(R.id.loyalty_listitem_title);
		mVignetteTextView = (TextView) findViewById(R.id.loyalty_listitem_vignette);
		mLinkTextView = (TextView) findViewById(R.id.loyalty_listitem_link_text);
		mPreambleTextView = (TextView) findViewById(R.id.loyalty_listitem_preamble);
		mLinkTextContainerView = findViewById(R.id.loyalty_listitem_item_link_text_area);
		mPromotionalMarkerView = (CircleView) findViewById(R.id.loyalty_listitem_promotional_marker);
		mValidUntilContainerView = findViewById(R.id.loyalty_listitem_valid_until_container);
		mValidUntilTextView = (TextView) findViewById(R.id.loyalty_listitem_end_date);
		mEventDetailsContainerView = findViewById(R.id.loyalty_listitem_event_booking_details_container);
		mAvailabilityTextView = (TextView) findViewById(R.id.loyalty_listitem_event_booking_availability_text);
		mLastRegistrationDateTextView = (TextView) findViewById(R.id.loyalty_listitem_event_booking_last_registration_date_text);
	}

	public void setLoyaltyListItem(LoyaltyItem loyaltyItem, final boolean isBookingFeatureActive) {
		mLoyaltyItem = loyaltyItem;
		// loyaltyItem must be non-null. Its image URL is rewritten through WebviewURLBuilder
		// before loading.
		String imageUrl = WebviewURLBuilder.buildWebviewUrl(getContext(), mLoyaltyItem.getImageUrl(), false);

		// The placeholder also replaces a recycled row's previous image while the new one loads.
		mImageLoader.load(imageUrl).placeholder(mImagePlaceholderDrawable).into(mImageView);

		updateTextView(mTitleTextView, loyaltyItem.getTitle());
		updateTextView(mVignetteTextView, loyaltyItem.getVignette());
		// The link area is hidden when the link text is null.
		updateTextViewInContainer(mLinkTextContainerView, mLinkTextView, loyaltyItem.getLinkText());

		if (loyaltyItem instanceof LoyaltyOfferItem) {
			// The preamble is used only for news items.
			mPreambleTextView.setVisibility(View.GONE);

			LoyaltyOfferItem offerItem = (LoyaltyOfferItem) loyaltyItem;
			// The event layout needs both an event parent type and the booking feature. Otherwise
			// events show as plain offers.
			if (offerItem.isOfferParentTypeEvent() && isBookingFeatureActive) {
				setupEventView(offerItem);
			} else {
				setupOfferView(offerItem);
			}
		} else {
			setupNewsView(loyaltyItem);
		}
		
		
		
		final View touchOverlay = findViewById(R.id.loyalty_listitem_overlay);
		
		// Both listeners are set again on every bind, replacing those of the previous item.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// The overlay shows on press and hides on up, cancel or outside.
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					touchOverlay.setVisibility(VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touchOverlay.setVisibility(INVISIBLE);
				}
				
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLoyaltyItem instanceof LoyaltyOfferItem) {
					LoyaltyOfferItem offerItem = (LoyaltyOfferItem) mLoyaltyItem;
					// Offers that can be opened natively are routed with the item as a Parcelable
					// extra. Other offers and news open in the web view.
					if (LoyaltyOfferTypeHelper.shouldBeOpenedInNativeView(offerItem)) {
						Bundle params = new Bundle();
						params.putParcelable("extra_offer_item", offerItem);
						Router.gotoLink(getContext().getString(R.string.router_link_loyalty_offer), params, getContext());
					} else {
						gotoWebView(((LoyaltyOfferItem) mLoyaltyItem).getLink());
					}
				} else {
					gotoWebView(mLoyaltyItem.getLink());
				}
			}
		});
	}

	/**
	 * News rows show the preamble and hide every offer and event section.
	 */
	private void setupNewsView(LoyaltyItem loyaltyItem) {
		updateTextView(mPreambleTextView, loyaltyItem.getPreamble());
		mPromotionalMarkerView.setVisibility(View.GONE);
		mValidUntilContainerView.setVisibility(View.GONE);
		mEventDetailsContainerView.setVisibility(View.GONE);
	}

	private void setupOfferView(LoyaltyOfferItem offerItem) {
		updatePromotionalMarker(offerItem);
		// A null end date hides the container. An empty string leaves the container visible with
		// its text view hidden, because updateTextView hides empty text.
		updateTextViewInContainer(mValidUntilContainerView, mValidUntilTextView, offerItem.getEndDate());
		mEventDetailsContainerView.setVisibility(View.GONE);
	}

	private void setupEventView(LoyaltyOfferItem offerItem) {
		updatePromotionalMarker(offerItem);
		EventDetails eventDetails = offerItem.getEventDetails();
		if (eventDetails != null) {
			// getRegistrationType must not return null, because switching on a null enum throws
			// NullPointerException.
			switch (eventDetails.getRegistrationType()) {
			case RSVP:
				mEventDetailsContainerView.setVisibility(View.GONE);
				updateTextViewInContainer(mValidUntilContainerView, mValidUntilTextView, offerItem.getEndDate());
				break;
			case EVENT_BOOKING:
				setupEventBookingView(eventDetails);
				break;
			// Style-advisor events show neither an end date nor booking details.
			case STYLE_ADVISOR:
				mEventDetailsContainerView.setVisibility(View.GONE);
				mValidUntilContainerView.setVisibility(View.GONE);
				break;
			}
		} else {
			mEventDetailsContainerView.setVisibility(View.GONE);
			mValidUntilContainerView.setVisibility(View.GONE);
		}
	}

	private void setupEventBookingView(EventDetails eventDetails) {
		mEventDetailsContainerView.setVisibility(View.VISIBLE);
		// Booking details take the place of the valid-until line.
		mValidUntilContainerView.setVisibility(View.GONE);
		updateTextView(mLastRegistrationDateTextView, eventDetails.getLastRegistrationDateText());

		// LIMITED gets light text and FULL gets red text. Any other availability hides the text.
		// updateTextView makes it visible again when a later item has text.
		switch (eventDetails.getAvailability()) {
		case LIMITED:
			updateTextView(mAvailabilityTextView, eventDetails.getAvailabilityText());
			mAvailabilityTextView.setTextColor(getContext().getResources().getColorStateList(R.color.text_light_normal));
			break;
		case FULL:
			updateTextView(mAvailabilityTextView, eventDetails.getAvailabilityText());
			mAvailabilityTextView.setTextColor(getContext().getResources().getColorStateList(R.color.text_red));
			break;
		default:
			mAvailabilityTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds the web-view URL and the "club.title" text from the application context. The Router
	 * result is returned, but the callers here ignore it.
	 */
	private boolean gotoWebView(String absoluteUrl) {
		Bundle params = new Bundle();

		params.putString("com.hm.app.hmwebviewactivity.extra_url", WebviewURLBuilder.buildWebviewUrl(getContext().getApplicationContext(), absoluteUrl, false));

		params.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(getContext().getApplicationContext(), "club.title"));

		return Router.gotoLink(getContext().getString(R.string.router_link_webview), params, getContext());
	}

	/**
	 * A null container leaves both views untouched. A non-null text shows the container.
	 */
	private void updateTextViewInContainer(View containerView, TextView textView, String text) {
		if (containerView != null) {
			if (text != null) {
				updateTextView(textView, text);
				containerView.setVisibility(View.VISIBLE);
			} else {
				containerView.setVisibility(View.GONE);
			}
		}
	}

	private void updatePromotionalMarker(final LoyaltyOfferItem item) {
		String pointsImpact = item.getPromotionalTitle();

		// Without a promotional title the marker is hidden whatever the color.
		if (pointsImpact != null) {
			String pointsImpactColor = item.getPromotionalBgColor();

			// The points text view is looked up on every call rather than cached in
			// onFinishInflate.
			TextView textView = (TextView) findViewById(R.id.loyalty_listitem_points_impact);

			// A promotional title without a background color gives the dark marker.
			if ("white".equals(pointsImpactColor)) {
				// Only the exact value "white" selects the light marker with black text.
				mPromotionalMarkerView.setColor(Color.WHITE);
				textView.setTextColor(Color.BLACK);
			} else {
				mPromotionalMarkerView.setColor(Color.BLACK);
				textView.setTextColor(Color.WHITE);
			}

			textView.setText(pointsImpact);

			mPromotionalMarkerView.setVisibility(View.VISIBLE);
		} else {
			mPromotionalMarkerView.setVisibility(View.GONE);
		}
	}

	private void updateTextView(TextView textView, String text) {
		// Null or empty text hides the view. Html.fromHtml strips tags and decodes entities, so
		// "Tom &amp; Jerry" shows as "Tom & Jerry". If decoding fails, the raw text is shown.
		if (text != null && text.length() > 0) {
			try {
				text = Html.fromHtml(text).toString();
			} catch (Throwable t) {
				DebugUtils.error("Failed to html decode \"" + text + "\", it's probably ok anyway.", t);
			}
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
