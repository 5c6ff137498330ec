/*
 * Shows a video campaign slide as a preview image with a delayed spinner while it loads, and
 * reveals a play button once loading completes. Drawer opening makes the whole view unclickable,
 * and closing makes it clickable again.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;
import com.hm.images.ImageRequestCallback;

public class CampaignVideoSlideView extends FrameLayout implements DrawerListener
{
	private CampaignImageView mCampaignImageView;
	private CampaignSpinnerView mCampaignSpinnerView;
	private View mVideoPlayButtonView;
	
	public CampaignVideoSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mCampaignImageView = (CampaignImageView)findViewById(R.id.campaign_image_view);
		mCampaignSpinnerView = (CampaignSpinnerView)findViewById(R.id.campaign_loading_spinner);
		mVideoPlayButtonView = findViewById(R.id.campaign_video_play_button);
	}
	
	public void loadParsedCampaignData(CampaignSlide campaignSlide)
	{
		// Clearing first cancels any delayed show left from a previous slide, and the play button
		// stays hidden until the new image finishes.
		mCampaignSpinnerView.hideSpinner();
		mCampaignSpinnerView.showDelayedSpinner();
		mVideoPlayButtonView.setVisibility(View.GONE);
		mCampaignImageView.loadImageFromSlide(campaignSlide, new CampaignImageRequestCallback());
	}
	
	private class CampaignImageRequestCallback implements ImageRequestCallback
	{
		@Override
		public void onRequestCompleted(boolean result)
		{
			// Runs on success and failure alike, and at once when the slide has no image URL.
			mCampaignSpinnerView.hideSpinner();
			mVideoPlayButtonView.setVisibility(View.VISIBLE);
		}
	}

	@Override
    public void onDrawerStateChanged(DrawerState state)
    {
	    // Any other drawer state leaves clickability unchanged.
	    if (state == DrawerState.Closing)
	    {
	    	setClickable(true);
	    }
	    else if (state == DrawerState.Opening)
	    {
	    	setClickable(false);
	    }
    }
}
