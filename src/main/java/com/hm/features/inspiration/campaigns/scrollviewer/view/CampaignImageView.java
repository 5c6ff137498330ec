/*
 * Displays a campaign slide's image, picking the large or small image URL by screen and loading it
 * through ImageLoader tagged with the scroll viewer fragment class. Before loading it can fix its
 * own height from the slide's aspect ratio. The optional callback is told when loading completes,
 * or at once with true when the slide has no URL.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.hm.features.inspiration.campaigns.scrollviewer.ScrollCampaignViewerFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.images.ResizableImageView;
import com.hm.utils.ScreenUtils;

public class CampaignImageView extends ResizableImageView
{
	
	public CampaignImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int lockImageHeight(double ratio)
	{
		return this.lockImageViewHeight(ratio);
	}
	
	/**
	 * This overload neither locks the height nor reports completion.
	 */
	public void loadImageFromSlide(CampaignSlide slide)
	{
		loadCampaignImage(slide, null);
	}
	
	public void loadImageFromSlide(CampaignSlide slide, ImageRequestCallback callback)
	{
		// The height is fixed before loading starts, so the view already has its final size while
		// the image downloads.
		this.lockImageViewHeight(slide.getImageAspectRatio());
		loadCampaignImage(slide, callback);
	}
	
	private void loadCampaignImage(final CampaignSlide slide, final ImageRequestCallback callback)
	{
		String imageUrl;
		if (ScreenUtils.useLargeImages(getContext()))
		{
			imageUrl = slide.getImageUrl();
		}
		else
		{
			imageUrl = slide.getSmallImageUrl();
		}
		if (imageUrl != null)
		{
			ImageLoader.getInstance(getContext())
					.load(imageUrl)
					.tag(ScrollCampaignViewerFragment.class)
					.into(this, new ImageRequestCallback()
					{
						@Override
						public void onRequestCompleted(boolean result)
						{
							if (callback != null)
							{
								callback.onRequestCompleted(result);
							}
						}
					});
		}
		else if (callback != null)
		{
			callback.onRequestCompleted(true);
		}
	}
	
	private int lockImageViewHeight(double imageRatio)
	{
		// The ratio is width over height: a 1080-pixel-wide screen with ratio 1.5 gives height
		// 720, and a zero or negative ratio falls back to WRAP_CONTENT; layout params must already
		// be set.
		if (imageRatio > 0.0)
		{
			int screenWidth = ScreenUtils.getScreenWidth(getContext());
			int imageHeight = (int)((double)screenWidth / imageRatio);
			getLayoutParams().height = imageHeight;
		}
		else
		{
			getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		requestLayout();
		return getLayoutParams().height;
	}
	
}
