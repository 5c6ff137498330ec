/*
 * Builds the view for one story-text overlay item. createViewForModel inflates the story-text
 * layout, fills it from the model and sizes it to a percentage of the scaled campaign image width,
 * with the height wrapping the content.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.storytext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.base.CampaignOverlayItemContainerView;

public class CampaignStoryTextContainerView extends CampaignOverlayItemContainerView<StoryTextModel> {

    public CampaignStoryTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignStoryTextContainerView(Context context) {
        super(context);
    }

    @Override
    public View createViewForModel(StoryTextModel model) {
        // Inflating with this as parent but without attaching it lets the root get parameters
        // resolved. The cast requires that root to be a CampaignStoryTextView, and inflation must
        // finish before setStoryTextModel so that its child views are bound.
        CampaignStoryTextView becomeTxtView = (CampaignStoryTextView) LayoutInflater.from(getContext()).inflate(R.layout.campaign_viewer_storytext_view, this, false);
        becomeTxtView.setStoryTextModel(model);

        double widthInPercent = model.getWidth() / 100;
        int width = (int) (mCampaignCoordinatesHelper.getScaledImageWidth() * widthInPercent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        becomeTxtView.setLayoutParams(layoutParams);

        return becomeTxtView;
    }
}
