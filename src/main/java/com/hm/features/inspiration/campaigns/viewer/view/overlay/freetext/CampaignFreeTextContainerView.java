/*
 * Builds the view for one free-text overlay item. The inherited container calls createViewForModel
 * for each model, and this method creates a CampaignFreeTextView, hands it the model and sizes it
 * as a share of the scaled campaign image width, leaving the height to wrap the text.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.freetext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.base.CampaignOverlayItemContainerView;

public class CampaignFreeTextContainerView extends CampaignOverlayItemContainerView<FreeTextModel> {

    public CampaignFreeTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignFreeTextContainerView(Context context) {
        super(context);
    }

    @Override
    public CampaignFreeTextView createViewForModel(FreeTextModel model) {
        CampaignFreeTextView campaignFreeTextView = new CampaignFreeTextView(getContext());

        // The model width is read as a percentage, so dividing by 100 gives the fraction of the
        // scaled image width that the box takes.
        double widthInPercent = model.getWidth() / 100;
        int width = (int) (mCampaignCoordinatesHelper.getScaledImageWidth() * widthInPercent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);

        campaignFreeTextView.setFreeTextModel(model);
        campaignFreeTextView.setLayoutParams(layoutParams);

        return campaignFreeTextView;
    }
}
