/*
 * Draws one product price marker over a campaign image. Its background is three stretched images
 * (left, an arrow middle and right), and the product name and price sit on top. In onLayout, the x
 * and y given at construction are taken as offsets from the image centre in fractions of the image
 * size and turned into the arrow tip position. The bubble is then placed around the tip and
 * clamped to the view, and the rectangle it takes up is saved in mBounds. onTap and onDown
 * hit-test against that rectangle, and a tap opens ProductViewerActivity for the product together
 * with the campaign info.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerActivity;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class FeaturedItemBubble extends RelativeLayout
{
	private static final String PRICE_MARKER_SOURCE = "price_marker";
	/**
	 * Width divided by height of the image, about 2:3; used to work out the scale of the axis that
	 * does not fill the view.
	 */
	private static final float IMAGE_ORIGINAL_ASPECT_RATIO = (float) 0.6666666666;
	/**
	 * The three background images are added first in the constructor, so children from this index
	 * on are the inflated content.
	 */
	private static final int NUMBER_OF_BACKGROUND_PARTS = 3;
	private static final int BUBBLE_SCREEN_EDGE_MARGIN = 20;
	/**
	 * Distance in pixels from the bubble edge to the arrow tip for the left and right alignments.
	 */
	private static final int ARROW_EDGE_MARGIN = 35;
	/**
	 * Delay in milliseconds before the pressed look is reset once the window regains focus.
	 */
	private static final int CANCEL_PRESSED_STATE_TIMEOUT = 500;

	private Product mProduct;
	private float mXCoord;
	private float mYCoord;
	/**
	 * Filled in by onLayout. It starts empty, and an empty Rect contains no point, so taps before
	 * the first layout always miss.
	 */
	private Rect mBounds;

	private int mAlignment;
	/**
	 * The sign picks the side of the arrow: positive puts the arrow at the bottom with the bubble
	 * above the point, and negative flips it. The absolute value picks the horizontal placement.
	 */
	public static final int ALIGN_ARROW_BOTTOM_CENTER = 1;
	public static final int ALIGN_ARROW_BOTTOM_LEFT = 2;
	public static final int ALIGN_ARROW_BOTTOM_RIGHT = 3;
	public static final int ALIGN_ARROW_TOP_CENTER = -ALIGN_ARROW_BOTTOM_CENTER;
	public static final int ALIGN_ARROW_TOP_LEFT = -ALIGN_ARROW_BOTTOM_LEFT;
	public static final int ALIGN_ARROW_TOP_RIGHT = -ALIGN_ARROW_BOTTOM_RIGHT;
	private int mArrowMargin;
	private int mGlobalCenterX;
	private int mArrowTipX;
	private int mArrowTipY;
	private String mCampaignType;
	private String mCampaignId;
	private boolean mLandscape;
	
	private ImageView mLeft;
	private ImageView mCenter;
	private ImageView mRight;

	public FeaturedItemBubble(Context context, Product product, float x, float y, int alignment, boolean landscape)
	{
		super(context);
		mLandscape = landscape;
		mProduct = product;
		mAlignment = alignment;
		mArrowMargin = getResources().getDimensionPixelSize(R.dimen.store_viewer_bubble_arrow_margin);
		mBounds = new Rect();

		mLeft = new ImageView(getContext());
		mLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		mCenter = new ImageView(getContext());
		mCenter.setScaleType(ImageView.ScaleType.FIT_XY);
		mRight = new ImageView(getContext());
		mRight.setScaleType(ImageView.ScaleType.FIT_XY);

		// Any alignment that is not positive uses the flipped art, to match the flipped layout in
		// onLayout.
		if (mAlignment > 0)
		{
			mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_normal);
			mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_normal);
			mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_normal);
		}
		else
		{
			mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_flipped_normal);
			mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_flipped_normal);
			mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_flipped_normal);
		}
		// This order puts the background at child indices 0, 1 and 2, which onLayout relies on.
		addView(mLeft);
		addView(mCenter);
		addView(mRight);

		// Inflating into this view appends the content after the three background images.
		LayoutInflater.from(context).inflate(R.layout.campaign_viewer_featured_item_bubble_content, this);
		((TextView) findViewById(R.id.campaign_viewer_featured_item_bubble_textview_description)).setText(product.getName());
		((TextView) findViewById(R.id.campaign_viewer_featured_item_bubble_textview_price)).setText(product.getPrice());

		mXCoord = x;
		mYCoord = y;
	}

	public void setCampaignInfo(String campaignType, String campaignId)
	{
		mCampaignType = campaignType;
		mCampaignId = campaignId;
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		int children = getChildCount();
		for (int i = 0; i < children; i++)
		{
			// Applied to each child as well, so a hide or show reaches the background images and
			// the content directly.
			getChildAt(i).setVisibility(visibility);
		}
	}

	public boolean onTap(MotionEvent e)
	{
		// Hit-tests the raw event coordinates against the rectangle from the last layout.
		if (mBounds.contains((int) e.getX(), (int) e.getY()))
		{
			indicatePressed(true);
			Intent intent = new Intent(getContext(), ProductViewerActivity.class);
			intent.putExtra("com.hm.features.store.view.productvieweractivity.extra_single_product", mProduct);
			intent.putExtra("com.hm.features.store.view.productvieweractivity.extra_link_source", PRICE_MARKER_SOURCE);
			intent.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type", "STILL_LIFE_FRONT");
			intent.putExtra("extra_web_shop_origin", "CA");
			intent.putExtra("extra_campaign_type", mCampaignType);
			intent.putExtra("extra_campaign_id", mCampaignId);
			// NEW_TASK lets the view's context start the activity even when that context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			return true;
		}
		return false;
	}

	public boolean onDown(MotionEvent e)
	{
		if (mBounds.contains((int) e.getX(), (int) e.getY()))
		{
			indicatePressed(true);
			return true;
		}
		return false;
	}

	public void onCancelTap()
	{
		indicatePressed(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
		{
			// Each time focus returns, a new Timer resets the pressed look after the delay. The
			// TimerTask runs on the Timer's thread, so post moves the view change onto the UI
			// thread.
			new Timer().schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					post(new Runnable()
					{
						@Override
						public void run()
						{
							indicatePressed(false);
						}
					});
				}
			}, CANCEL_PRESSED_STATE_TIMEOUT);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		float xCoordinateMultiplier; 
		float yCoordinateMultiplier;
		if(mLandscape)
		{
			 // In landscape the width fills the view and the height follows from the aspect ratio.
			 // In portrait it is the other way round. For example, a landscape view 900 wide gives
			 // multipliers of 900 and 1350.
			 xCoordinateMultiplier = r - l;
			 yCoordinateMultiplier = xCoordinateMultiplier / IMAGE_ORIGINAL_ASPECT_RATIO;
		}
		else
		{
			yCoordinateMultiplier = b - t;
			xCoordinateMultiplier = yCoordinateMultiplier * IMAGE_ORIGINAL_ASPECT_RATIO;
		}
		
		int fieldHalfwidth = (r - l) / 2;
		int fieldHalfheight = (b - t) / 2;
		// Example in portrait, with l=0, r=600, t=0, b=900 and x=0.1, y=-0.2: the multipliers are
		// 600 and 900, the centre X is 300+60=360 and the tip Y is 450-180=270.
		mGlobalCenterX = (int) (fieldHalfwidth + mXCoord * xCoordinateMultiplier);
		mArrowTipY = (int) (fieldHalfheight + mYCoord * yCoordinateMultiplier);
		mArrowTipX = mGlobalCenterX - l;
		
		int viewHeight = b - t;
		final int edgeMargin = BUBBLE_SCREEN_EDGE_MARGIN;
		int minX = 0 + edgeMargin;
		int maxX = r - l - edgeMargin;
		int children = getChildCount();
		int maxWidth = 0;
		int maxHeight = 0;

		// Children after the three background images hold the inflated content
		for (int i = NUMBER_OF_BACKGROUND_PARTS; i < children; i++)
		{
			View child = this.getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (w > maxWidth)
			{
				maxWidth = w;
			}
			if (h > maxHeight)
			{
				maxHeight = h;
			}
		}
		// Adds the arrow margin so the rectangle covers the arrow as well as the content.
		maxHeight += mArrowMargin;

		int horizontalPositon = maxWidth / 2;
		int alignment;
		// Negative alignments hang the bubble below the tip; the others stack it above the tip.
		if (mAlignment < 0)
		{
			alignment = -mAlignment;
			mBounds.top = mArrowTipY;
			mBounds.bottom = mBounds.top + maxHeight;
		}
		else
		{
			alignment = mAlignment;
			mBounds.bottom = mArrowTipY;
			mBounds.top = mBounds.bottom - maxHeight;
		}

		// With a bubble 200 wide and the tip at 360, LEFT gives left=325, CENTER gives 260 and
		// RIGHT gives 360-200+35=195. A value of 0 matches no case and leaves left unchanged.
		switch (alignment)
		{
		case ALIGN_ARROW_BOTTOM_LEFT:
			mBounds.left = mArrowTipX - ARROW_EDGE_MARGIN;
			break;
		case ALIGN_ARROW_BOTTOM_CENTER:
			mBounds.left = mArrowTipX - horizontalPositon;
			break;
		case ALIGN_ARROW_BOTTOM_RIGHT:
			mBounds.left = mArrowTipX - maxWidth + ARROW_EDGE_MARGIN;
			break;
		}

		if (mBounds.left < minX)
		{
			mBounds.left = minX;
		}
		mBounds.right = mBounds.left + maxWidth;

		// If the bubble is wider than the allowed band, the left clamp is applied last, so the
		// left edge stays inside and the right edge may run past maxX.
		if (mBounds.right > maxX)
		{
			mBounds.right = maxX;
			mBounds.left = mBounds.right - maxWidth;
			if (mBounds.left < minX)
			{
				mBounds.left = minX;
			}
		}
		// Centres the arrow piece on the tip, with any odd pixel going to its right. The left and
		// right pieces stretch, through FIT_XY, to fill the rest of the bounds.
		final int centerWidth = mCenter.getMeasuredWidth();
		final int halfCenterWidth = centerWidth / 2;
		mLeft.layout(mBounds.left, mBounds.top, mArrowTipX - (halfCenterWidth), mBounds.bottom);
		mCenter.layout(mArrowTipX - (halfCenterWidth), mBounds.top, mArrowTipX + halfCenterWidth + centerWidth % 2, mBounds.bottom);
		mRight.layout(mArrowTipX + halfCenterWidth + centerWidth % 2, mBounds.top, mBounds.right, mBounds.bottom);

		// Holds the bounds height minus the arrow margin, which is the height of the content band.
		int horizontalPadding = mBounds.bottom - mBounds.top - mArrowMargin;
		int contentLoweredOrBottomBubbleTop = mBounds.top;
		// Flipped bubbles have the arrow on top, so the content moves down past it.
		if (mAlignment < 0)
		{
			contentLoweredOrBottomBubbleTop += mArrowMargin;
		}

		for (int i = NUMBER_OF_BACKGROUND_PARTS; i < children; i++)
		{
			View child = this.getChildAt(i);
			int h = child.getMeasuredHeight();
			// Centres each content child in the band. For example, a band of 80 and a child 60
			// high gives 10 above and 10 below.
			int verticalPadding = (horizontalPadding - h) / 2;
			child.layout(mBounds.left, contentLoweredOrBottomBubbleTop + verticalPadding, mBounds.right, contentLoweredOrBottomBubbleTop
					+ horizontalPadding - verticalPadding);
		}
	}

	/**
	 * Swaps all three background pieces between the pressed and normal art, using the flipped set
	 * when the alignment is not positive.
	 */
	public void indicatePressed(boolean isPressed)
	{
		if (isPressed)
		{
			if (mAlignment > 0)
			{
				mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_pressed);
				mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_pressed);
				mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_pressed);
			}
			else
			{
				mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_flipped_pressed);
				mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_flipped_pressed);
				mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_flipped_pressed);
			}

		}
		else
		{
			if (mAlignment > 0)
			{
				mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_normal);
				mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_normal);
				mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_normal);
			}
			else
			{
				mLeft.setImageResource(R.drawable.campaign_item_details_bubble_left_flipped_normal);
				mCenter.setImageResource(R.drawable.campaign_item_details_bubble_middle_flipped_normal);
				mRight.setImageResource(R.drawable.campaign_item_details_bubble_right_flipped_normal);
			}

		}
	}
}
