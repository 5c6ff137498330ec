/*
 * Draws a product marker bubble over a campaign image. The constructor inflates the content view
 * and fills in the name and price. onLayout places the bubble at a percentage of the view size,
 * clamps it inside screen margins and records its rectangle in mBubbleBounds. onDown and onTap
 * hit-test touches against that rectangle, and a tap that hits opens the product viewer through
 * Router. The ids from setCampaignInfo and setProductCampaignId go into that request, so those
 * setters must run before the tap. The pressed background is set by a hit and cleared by
 * onCancelTap or shortly after the window regains focus.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.BubbleContentAnchor;
import com.hm.features.store.products.Product;
import com.hm.navigation.Router;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class FeaturedItemBubble extends RelativeLayout {

	private static final String PRICE_MARKER_SOURCE = "price_marker";
	/**
	 * Delay in milliseconds before onWindowFocusChanged clears the pressed background.
	 */
	private static final int CANCEL_PRESSED_STATE_TIMEOUT = 500;
	/**
	 * Description text width in dip, converted to pixels by setTextAreaWidth.
	 */
	private static final int MAX_BUBBLE_WIDTH = 160;
	private static final int BUBBLE_SCREEN_LEFT_AND_RIGHT_MARGIN_DIP = 8;
	private static final int BUBBLE_SCREEN_BOTTOM_MARGIN_DIP = 8;
	/**
	 * All three margins are in dip and are scaled by display density in onLayout. The top one is
	 * larger, which keeps the bubble at least 36 dip below the top edge.
	 */
	private static final int BUBBLE_SCREEN_TOP_MARGIN_DIP = 36;

	private BubbleContentAnchor mBubbleContentAnchor;
	private View mBubbleContentView;
	private TextView mDescriptionTextView;
	/**
	 * Bubble rectangle in this view's coordinates, written by onLayout. It stays empty until the
	 * first layout, so contains() returns false and touches are ignored until then.
	 */
	private Rect mBubbleBounds = new Rect();
	/**
	 * Percent values, divided by 100 in onLayout to get a fraction of the right and bottom edges
	 * passed to it.
	 */
	private float mBubbleXPositionInPercentFromLeftOfImage;
	private float mBubbleYPositionInPercentFromTopOfImage;
	private String mCategoryId;
	private Product mProduct;
	private String mProductCampaignId;

	public FeaturedItemBubble(Context context, Product product, float bubbleXPositionInPercentFromLeftOfImage, float bubbleYPositionInPercentFromTopOfImage,
									  int bubbleIndex, BubbleContentAnchor bubbleContentAnchor) {
		super(context);

		mBubbleXPositionInPercentFromLeftOfImage = bubbleXPositionInPercentFromLeftOfImage;
		mBubbleYPositionInPercentFromTopOfImage = bubbleYPositionInPercentFromTopOfImage;
		mProduct = product;
		mBubbleContentAnchor = bubbleContentAnchor;

		// Inflate content into a bubbleContentView for later measuring and layouting in the onLayout() method below.
		// We want to set ourselves as the root for the inflated bubbleContentView
		mBubbleContentView = LayoutInflater.from(context).inflate(R.layout.campaign_viewer_featured_item_bubble_content, this, false);

		// Starts in the normal, not pressed, look; indicatePressed later swaps this same
		// background.
		mBubbleContentView.setBackgroundResource(R.drawable.price_bubble_background_normal);
		addView(mBubbleContentView);

		findViewById(R.id.campaign_viewer_featured_item_bubble_arrow_anchor_left).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.campaign_viewer_featured_item_bubble_content_layout_texts)).setGravity(Gravity.START);

		// With a null product the text views keep their layout defaults and mDescriptionTextView
		// stays null, so setTextAreaWidth must not be called on such a bubble.
		if (product != null) {
			mDescriptionTextView = (TextView) mBubbleContentView.findViewById(R.id.campaign_viewer_featured_item_bubble_textview_description);
			mDescriptionTextView.setText(product.getName());
			setTextAreaWidth(MAX_BUBBLE_WIDTH);

			((TextView) mBubbleContentView.findViewById(R.id.campaign_viewer_featured_item_bubble_textview_price)).setText(product.getPrice());
		}
	}

	public void setCampaignInfo(String categoryId) {
		mCategoryId = categoryId;
	}

	public void setProductCampaignId(String productCampaignId) {
		mProductCampaignId = productCampaignId;
	}

	public boolean onTap(MotionEvent e) {
		// Touch coordinates are compared directly with mBubbleBounds, so the event must be in this
		// view's coordinate space. A miss returns false with no side effects.
		if (mBubbleBounds.contains((int) e.getX(), (int) e.getY())) {
			indicatePressed(true);
			Bundle bundle = new Bundle();
			// The extras carry the product, a price-marker link source and the category and
			// product campaign ids; each id is null if its setter was never called.
			bundle.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product", mProduct);
			bundle.putString("com.hm.features.store.view.productvieweractivity.extra_link_source", PRICE_MARKER_SOURCE);
			bundle.putString("extra_web_shop_origin", "CA");
			bundle.putString("extra_category_id", mCategoryId);
			bundle.putString("extra_product_campaign_id", mProductCampaignId);
			Router.gotoLink(getContext().getString(R.string.router_link_viewer), bundle, getContext());
			return true;
		}

		return false;
	}

	public boolean onDown(MotionEvent e) {
		if (mBubbleBounds.contains((int) e.getX(), (int) e.getY())) {
			indicatePressed(true);
			return true;
		}

		return false;
	}

	public void onCancelTap() {
		indicatePressed(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Indicate pressed state until the window gets focus again to make sure it still looks pressed in the next window as well.
		if (hasWindowFocus) {
			// Timer runs its task on a background thread, so post() moves the background change
			// back to the UI thread where view updates belong.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							indicatePressed(false);
						}
					});
				}
			}, CANCEL_PRESSED_STATE_TIMEOUT);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Margins are converted from dip to pixels and truncated; at density 3.0 these are 24, 24
		// and 108 px.
		int screenLeftAndRightMarginPx = (int) (BUBBLE_SCREEN_LEFT_AND_RIGHT_MARGIN_DIP * getContext().getResources().getDisplayMetrics().density);
		int screenBottomMarginPx = (int) (BUBBLE_SCREEN_BOTTOM_MARGIN_DIP * getContext().getResources().getDisplayMetrics().density);
		int screenTopMarginPx = (int) (BUBBLE_SCREEN_TOP_MARGIN_DIP * getContext().getResources().getDisplayMetrics().density);

		// Determine the width and height.
		int bubbleWidth = mBubbleContentView.getMeasuredWidth();
		int bubbleHeight = mBubbleContentView.getMeasuredHeight();

		// Use the given position to determine an initial position.
		int bubbleLeft = (int) (right * (mBubbleXPositionInPercentFromLeftOfImage / 100));
		int bubbleTop = (int) (bottom * (mBubbleYPositionInPercentFromTopOfImage / 100));

		// Clamp the position of the bubble to take into account margins and width/height.
		// First try to make sure the bubble fits the screen size.
		bubbleLeft = Math.max(bubbleLeft, screenLeftAndRightMarginPx);

		// Continuing the example with 24 px margins and a 600 px wide bubble: 540 + 600 = 1140
		// exceeds 1056, so bubbleLeft moves to 456. This check runs after the left clamp, so it
		// wins when a bubble is too wide for both to hold.
		int rightScreenMargin = right - screenLeftAndRightMarginPx;
		if (bubbleLeft + bubbleWidth > rightScreenMargin) {
			bubbleLeft = rightScreenMargin - bubbleWidth;
		}

		bubbleTop = Math.max(bubbleTop, screenTopMarginPx);

		// Same clamp vertically: the bottom check runs after the top clamp and overrides it for a
		// bubble taller than the space between the margins.
		int bottomScreenMargin = bottom - screenBottomMarginPx;
		if (bubbleTop + bubbleHeight > bottomScreenMargin) {
			bubbleTop = bottomScreenMargin - bubbleHeight;
		}

		// Bounds are stored before the content view is laid out, so later onTap and onDown calls
		// hit-test exactly where the content is placed.
		mBubbleBounds.set(bubbleLeft, bubbleTop, bubbleLeft + bubbleWidth, bubbleTop + bubbleHeight);
		mBubbleContentView.layout(mBubbleBounds.left, mBubbleBounds.top, mBubbleBounds.right, mBubbleBounds.bottom);
	}

	/**
	 * Only swaps the background drawable of the content view; the View pressed state is not
	 * touched.
	 */
	public void indicatePressed(boolean isPressed) {
		if (isPressed) {
			mBubbleContentView.setBackgroundResource(R.drawable.price_bubble_background_pressed);
		} else {
			mBubbleContentView.setBackgroundResource(R.drawable.price_bubble_background_normal);
		}
	}

	public void setTextAreaWidth(int widthInDip) {
		// Rounded up, so 160 dip at density 2.75 gives 440 px. The new width takes effect in the
		// layout pass that requestLayout triggers.
		int width = (int) Math.ceil(widthInDip * getResources().getDisplayMetrics().density);
		mDescriptionTextView.getLayoutParams().width = width;
		requestLayout();
	}
}
