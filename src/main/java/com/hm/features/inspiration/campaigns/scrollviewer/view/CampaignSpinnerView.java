/*
 * Progress spinner that only appears after a delay read from a resource, so quick loads never show
 * it; hideSpinner cancels a pending show and hides it.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.hm.R;

public class CampaignSpinnerView extends ProgressBar
{
	private Handler mProgressSpinnerHandler = new Handler();
	
	public CampaignSpinnerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CampaignSpinnerView(Context context)
	{
		super(context);
	}

	public void showDelayedSpinner()
	{
		Runnable showSpinnerRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				setVisibility(View.VISIBLE);
			}
		};

		mProgressSpinnerHandler.postDelayed(showSpinnerRunnable, getResources().getInteger(R.integer.loading_spinner_delay));
	}
	
	public void hideSpinner()
	{
		// Passing null removes every pending runnable on this handler, which includes any delayed
		// show.
		mProgressSpinnerHandler.removeCallbacksAndMessages(null);
		this.setVisibility(View.GONE);
	}
	
}
