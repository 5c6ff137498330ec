/*
 * Shows a text-only campaign slide through a single story-text overlay taken from its layout.
 * Binding a slide gives the overlay its story text model and the current CTA listener. Drawer
 * opening disables the overlay's CTA button, and closing enables it again.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.CtaButtonListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.storytext.ScrollCampaignStoryTextOverlay;

import java.util.List;

public class CampaignTextSlideView extends FrameLayout implements DrawerListener, CtaButtonListener
{
	private CampaignSlide mCampaignSlide;
	private ScrollCampaignStoryTextOverlay mStoryTextOverlay;
	private CtaButtonListener mCtaButtonListener;
	
	public CampaignTextSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mStoryTextOverlay = (ScrollCampaignStoryTextOverlay)findViewById(R.id.campaign_scroll_viewer_storytext_view);
		// The slide type is set once at inflation, and rebinding does not change it.
		mStoryTextOverlay.setSlideType(ScrollCampaignStoryTextOverlay.Type.TextOnly);
	}
	
	public void loadParsedCampaignData(CampaignSlide campaignSlide)
	{
		mCampaignSlide = campaignSlide;
		setupStoryTextOverlay();
	}
	
	private void setupStoryTextOverlay()
	{
		mStoryTextOverlay.setStoryTextModel(mCampaignSlide.getStoryTextWithLogoModel());
		// Passes the stored outer listener straight to the overlay, so setCtaButtonListener must
		// be called before loadParsedCampaignData for presses to reach it; a later call does not
		// update the overlay.
		mStoryTextOverlay.setCtaButtonListener(mCtaButtonListener);
	}

	@Override
    public void onCtaButtonPressed(List<CtaModel> ctaModels)
    {
		if (mCtaButtonListener != null)
		{
			mCtaButtonListener.onCtaButtonPressed(ctaModels);
		}
    }
	
	public void setCtaButtonListener(CtaButtonListener ctaButtonListener)
	{
		mCtaButtonListener = ctaButtonListener;
	}
	
	@Override
	public void onDrawerStateChanged(DrawerState state)
	{
		// Closing enables and Opening disables the button; any other state leaves it as it is.
		if (state == DrawerState.Closing)
		{
			mStoryTextOverlay.enableCtaButton();
		}
		else if (state == DrawerState.Opening)
		{
			mStoryTextOverlay.disableCtaButton();
		}
		
	}
}
