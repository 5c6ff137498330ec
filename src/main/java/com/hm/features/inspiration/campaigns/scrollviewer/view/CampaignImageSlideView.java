/*
 * Shows a full-width campaign image slide with a delayed spinner while the image loads, then
 * reveals a gradient strip, a products hint text, a price-bubble overlay and a story-text overlay.
 * loadParsedCampaignData resets this state for a new slide and starts the image request, and the
 * image callback hides the spinner and sets up the overlays. Both overlays are inflated on first
 * use and reused when the view is bound to another slide. Drawer state changes fade the hint text
 * and bubbles and toggle the story text's CTA button, and CTA presses are passed on to an outer
 * listener.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.CtaButtonListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles.ScrollBubbleOverlay;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.storytext.ScrollCampaignStoryTextOverlay;
import com.hm.features.inspiration.campaigns.scrollviewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.images.ImageRequestCallback;

import java.util.List;

public class CampaignImageSlideView extends FrameLayout implements DrawerListener, CtaButtonListener
{
	private CampaignImageView mCampaignImageView;
	private CampaignSpinnerView mCampaignSpinnerView;
	/**
	 * The slide currently bound; the overlay setup methods read from it when the image callback
	 * fires.
	 */
	private CampaignSlide mCampaignSlide;
	private ScrollBubbleOverlay mBubbleOverlay;
	private ScrollCampaignStoryTextOverlay mStoryTextOverlay;
	private View mGradientStrip;
	private TextView mProductsInThisImageTextView;
	/**
	 * Outer receiver for CTA presses; while it is null, presses are dropped.
	 */
	private CtaButtonListener mCtaButtonListener;

	public CampaignImageSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CampaignImageSlideView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// These views come from the inflated layout, so loadParsedCampaignData needs inflation to
		// have finished.
		mGradientStrip = findViewById(R.id.gradient_strip);
		mProductsInThisImageTextView = (TextView)findViewById(R.id.view_products_text);
		mCampaignImageView = (CampaignImageView)findViewById(R.id.campaign_image_view);
		mCampaignSpinnerView = (CampaignSpinnerView)findViewById(R.id.campaign_loading_spinner);
	}
	
	public void loadParsedCampaignData(CampaignSlide campaignSlide)
	{
		mCampaignSlide = campaignSlide;
		// Everything from the previous slide is hidden first, so a reused view shows no stale
		// overlays while the new image loads.
		hideOverlaysWithoutAnimation();
		mGradientStrip.setVisibility(GONE);
		mProductsInThisImageTextView.setVisibility(GONE);
		mProductsInThisImageTextView.setText(mCampaignSlide.getViewProductText());
		// hideSpinner clears any delayed show still pending from a previous load before a new one
		// is posted, so an old runnable cannot reveal the spinner later.
		mCampaignSpinnerView.hideSpinner();
		mCampaignSpinnerView.showDelayedSpinner();
		// The callback also runs when the slide has no image URL, so the overlays still appear.
		mCampaignImageView.loadImageFromSlide(campaignSlide, new CampaignImageRequestCallback());
	}
	
	private void showOrHideGradientStrip()
	{
		if (mCampaignSlide.getShowGradient())
		{
			mGradientStrip.setVisibility(VISIBLE);
		}
		else
		{
			mGradientStrip.setVisibility(GONE);
		}
	}
	
	private void setupAndShowOverlays()
	{
		showOrHideGradientStrip();
		showOrHideViewProductsText();
		setupBubbleOverlay();
		setupStoryTextOverlay();
		// The overlays become visible at once with no animation; the strip and hint text
		// visibility were decided just above.
		showOverlaysWithoutAnimation();
	}
	
	private void showOrHideViewProductsText()
	{
		// The hint text only shows when the slide has drawer items to list.
		List<CampaignDrawerItemViewModel> viewModels = mCampaignSlide.getCampaignDrawerItemViewModels();
		if (viewModels == null || viewModels.isEmpty())
		{
			mProductsInThisImageTextView.setVisibility(View.GONE);
		}
		else
		{
			mProductsInThisImageTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupStoryTextOverlay()
	{
		if (mStoryTextOverlay == null)
		{
			// Inflated without attaching and then added by hand, only once per view; later slides
			// just swap the model.
			mStoryTextOverlay = (ScrollCampaignStoryTextOverlay)LayoutInflater.from(getContext()).inflate(R.layout.campaign_scroll_viewer_storytext_view, this, false);
			mStoryTextOverlay.setSlideType(ScrollCampaignStoryTextOverlay.Type.TextOnImage);
			mStoryTextOverlay.setCtaButtonListener(this);
			addView(mStoryTextOverlay);
		}
		mStoryTextOverlay.setStoryTextModel(mCampaignSlide.getStoryTextWithLogoModel());
	}
	
	private void setupBubbleOverlay()
	{
		if (mBubbleOverlay == null)
		{
			mBubbleOverlay = (ScrollBubbleOverlay)LayoutInflater.from(getContext()).inflate(R.layout.scroll_bubble_overlay, this, false);
			addView(mBubbleOverlay);
		}
		// Rebuilds the bubble views for the current slide on every setup.
		mBubbleOverlay.setupBubbleViews(mCampaignSlide.getBubbles());
	}
	
	private void hideOverlaysWithoutAnimation()
	{
		if (mBubbleOverlay != null)
		{
			mBubbleOverlay.setVisibility(GONE);
		}
		if (mStoryTextOverlay != null)
		{
			mStoryTextOverlay.setVisibility(GONE);
		}
	}
	
	private void showOverlaysWithoutAnimation()
	{
		if (mBubbleOverlay != null)
		{
			mBubbleOverlay.setVisibility(VISIBLE);
		}
		if (mStoryTextOverlay != null)
		{
			mStoryTextOverlay.setVisibility(VISIBLE);
		}
	}
	
	private class CampaignImageRequestCallback implements ImageRequestCallback
	{
		@Override
		public void onRequestCompleted(boolean result)
		{
			// result is ignored, so the overlays are shown whether or not the image loaded.
			mCampaignSpinnerView.hideSpinner();
			setupAndShowOverlays();
		}
	}

	@Override
	public void onDrawerStateChanged(DrawerState state)
	{
		// Before the first image completes there is no bubble overlay, and drawer changes are
		// ignored.
		if (mBubbleOverlay == null)
		{
			return;
		}
		int animTime = getResources().getInteger(R.integer.scroll_campaign_drawer_animation_duration);
		
		if (state == DrawerState.Closing)
		{
			//Fade in viewProductsText and bubbles
			mProductsInThisImageTextView.animate()
										.alpha(1f)
										.setDuration(animTime)
										.start();
			
			// Each branch sets its own listener because a ViewPropertyAnimator keeps the last
			// listener set on it; here the CTA button is re-enabled only once the bubbles have
			// fully faded in.
			mBubbleOverlay.animate()
						.alpha(1f)
						.setDuration(animTime)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								mStoryTextOverlay.enableCtaButton();
							}
						})
						.start();

			// Opening sets the overlay to GONE at the end of its fade, so visibility is restored
			// here for the fade-in to be seen.
			mBubbleOverlay.setVisibility(VISIBLE);
		}
		else if (state == DrawerState.Opening)
		{
			//Fade out viewProductsText and bubbles
			mProductsInThisImageTextView.animate()
			.alpha(0f)
			.setDuration(animTime)
			.start();

			mBubbleOverlay.animate()
					.alpha(0f)
					.setDuration(animTime)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							mBubbleOverlay.setVisibility(GONE);
						}
					})
					.start();
			
			// The CTA button is disabled as opening starts, not after the fade.
			mStoryTextOverlay.disableCtaButton();
		}
	}
	
	public void setCtaButtonListener(CtaButtonListener ctaButtonListener)
	{
		mCtaButtonListener = ctaButtonListener;
	}

	@Override
    public void onCtaButtonPressed(List<CtaModel> ctaModels)
    {
	    if (mCtaButtonListener != null)
	    {
	    	mCtaButtonListener.onCtaButtonPressed(ctaModels);
	    }
    }
}
