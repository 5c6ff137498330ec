/*
 * Creates a text view for each free text model, with a width set as a share of the scaled image
 * width.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.freetext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.base.CampaignOverlayItemsView;

/**
 * This view renders free text overlays in a campaign on top of an image background.
 */
public class CampaignFreeTextsView extends CampaignOverlayItemsView<FreeTextModel> {

    public CampaignFreeTextsView(Context context) {
        super(context);
    }

    public CampaignFreeTextsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CampaignFreeTextView createViewForModel(FreeTextModel freeTextModel) {
        CampaignFreeTextView campaignFreeTextView = new CampaignFreeTextView(getContext());

        // The model width is a percentage of the scaled image width, and the product is cast to
        // int, so the pixel width is truncated. The helper already holds the overlay dimensions
        // here because the base class sets them before it builds children. The height wraps the
        // text content.
        final double width = freeTextModel.getWidth() / 100;

        int scaledImageWidth = mCampaignCoordinatesHelper.getScaledImageWidth();
        int overlayWidth = (int) (scaledImageWidth * width);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        campaignFreeTextView.setFreeTextModel(freeTextModel);
        campaignFreeTextView.setLayoutParams(layoutParams);
        return campaignFreeTextView;
    }
}
