/*
 * Builds one story-text overlay view per StoryTextModel, inflated from a layout and sized so its
 * width is the model's percentage of the scaled campaign image width while its height wraps its
 * content.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.storytext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.base.CampaignOverlayItemsView;

public class CampaignStoryTextsView extends CampaignOverlayItemsView<StoryTextModel>
{

  public CampaignStoryTextsView(final Context context,
                                final AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CampaignStoryTextsView(final Context context)
  {
    super(context);
  }

  @Override
  public View createViewForModel(final StoryTextModel model)
  {
    // Inflated with this view as parent but not attached, so it is returned unattached with layout
    // params set below.
    CampaignStoryTextView campaignStoryTextView = (CampaignStoryTextView) LayoutInflater.from(getContext()).inflate(R.layout.campaign_viewer_storytext_view, this, false);
    campaignStoryTextView.setStoryTextModel(model);

    // Width is a percentage: a model width of 25 on an 800-pixel scaled image gives 0.25 × 800 =
    // 200 pixels, truncated toward zero.
    double percentage = model.getWidth() / 100.0;
    int width = (int) (percentage * mCampaignCoordinatesHelper.getScaledImageWidth());
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
    campaignStoryTextView.setLayoutParams(layoutParams);

    return campaignStoryTextView;
  }

}
