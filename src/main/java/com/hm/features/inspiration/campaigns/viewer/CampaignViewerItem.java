/*
 * Shows a zoomable campaign image with FeaturedItemBubble overlays, one per featured product,
 * added as child views. Tap, down and cancel gestures go to the bubbles only while they are shown.
 * The zoom-limit callbacks record whether the image is zoomed in. Bubbles are shown only when the
 * caller wants them visible and the image is not zoomed. setLandscape must be called before
 * addBubble, because each bubble reads the landscape flag only when it is created.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.widget.zoomview.ZoomImageView;

import java.util.ArrayList;

public class CampaignViewerItem extends ZoomImageView implements ZoomImageView.ZoomLimitReachedListener
{
	/**
	 * Kept in add order; tap and down dispatch walk this order and stop at the first bubble that
	 * claims the event.
	 */
	ArrayList<FeaturedItemBubble> mBubbles = new ArrayList<FeaturedItemBubble>();
	private Animation mBubbleInAnimation;
	private Animation mBubbleOutAnimation;
	/**
	 * After each setBubblesVisible call this equals mVisible && !mZoomed, the two inputs stored
	 * below.
	 */
	private boolean mShowBubbles = true;
	private boolean mVisible = true;
	private boolean mZoomed = false;
	private boolean mLandscape;

	public CampaignViewerItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mBubbleInAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_in);
		mBubbleInAnimation.setInterpolator(new DecelerateInterpolator(2));
		mBubbleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_out);
		mBubbleOutAnimation.setInterpolator(new DecelerateInterpolator(2));
		// Registering itself lets zoom changes drive bubble visibility through the callbacks at
		// the end of the class.
		setZoomLimitReachedListener(this);
	}

	public void addBubble(Product product, float x, float y, int alignment, String campaignType, String campaignId)
	{
		FeaturedItemBubble b = new FeaturedItemBubble(getContext(), product, x, y, alignment, mLandscape);
		b.setCampaignInfo(campaignType, campaignId);
		// Match-parent params give the bubble the whole item to lay out in, so it can place itself
		// from its relative x and y.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		addView(b, params);
		mBubbles.add(b);
		
		// A bubble added while bubbles are hidden starts invisible, so it matches the rest.
		if(!mShowBubbles)
		{
			b.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Removes only the bubble views; the image itself is kept.
	 */
	public void clear()
	{
		for (FeaturedItemBubble b : mBubbles)
		{
			removeView(b);
		}
		
		mBubbles.clear();
	}

	@Override
	public boolean onTap(MotionEvent e)
	{
		// While bubbles are hidden, a tap never reaches them and the result is false, so the zoom
		// view handles it.
		if (mShowBubbles)
		{
			for (FeaturedItemBubble b : mBubbles)
			{
				if (b.onTap(e))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDown(MotionEvent e)
	{
		if (mShowBubbles)
		{
			for (FeaturedItemBubble b : mBubbles)
			{
				if (b.onDown(e))
				{
					// Stops at the first hit, so at most one bubble shows as pressed.
					return;
				}
			}
		}
	}

	@Override
	public void onCancelTap()
	{
		if (mShowBubbles)
		{
			for (FeaturedItemBubble b : mBubbles)
			{
				b.onCancelTap();
			}
		}
	}

	public void setBubblesVisible(boolean visible)
	{
		setBubblesVisible(visible, mZoomed);
	}

	private void setBubblesVisible(boolean visible, boolean zoomed)
	{
		// Compares the current state with the target state. For example, if bubbles are shown and
		// a zoom-in arrives (visible true, zoomed true), the target is false, change is true and
		// the bubbles fade out.
		boolean change = mShowBubbles != (visible && !zoomed);
		mZoomed = zoomed;
		mVisible = visible;
		if (change)
		{
			// Flipping the flag is the same as setting it to the target, because change is only
			// true when the two differ.
			mShowBubbles = !mShowBubbles;

			if (mShowBubbles)
			{
				mBubbleInAnimation.startNow();
				for (FeaturedItemBubble b : mBubbles)
				{
					// Clears any pressed look left over from before the bubbles were hidden.
					b.indicatePressed(false);
					b.setAnimation(mBubbleInAnimation);
					b.setVisibility(VISIBLE);
				}
			}
			else
			{
				mBubbleOutAnimation.startNow();
				for (FeaturedItemBubble b : mBubbles)
				{
					b.setAnimation(mBubbleOutAnimation);
				}

			}

			invalidate();

		}
	}

	/**
	 * Zooming between the limits, or reaching the maximum, counts as zoomed. Reaching the minimum,
	 * or both limits at once, counts as unzoomed.
	 */
	@Override
	public void noLimitReached()
	{
		setBubblesVisible(mVisible, true);

	}

	@Override
	public void minZoomReached()
	{
		setBubblesVisible(mVisible, false);
	}

	@Override
	public void minAndMaxLimitReached()
	{
		setBubblesVisible(mVisible, false);
	}

	@Override
	public void maxZoomReached()
	{
		setBubblesVisible(mVisible, true);
	}

	public void setLandscape(boolean landscape)
	{
		mLandscape = landscape;
	}

}
