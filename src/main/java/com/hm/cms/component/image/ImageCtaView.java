/*
 * Places an ImageComponentView inside a CTA list drawer as the drawer's content. loadModel passes
 * the campaign id to the model, loads the image view, and then sets the drawer to the open flag
 * stored on the model. toggleCtaDrawer flips that flag, so the drawer state travels with the
 * model. A model must be loaded before the drawer is toggled.
 */
package com.hm.cms.component.image;

import android.content.Context;
import android.view.LayoutInflater;

import com.hm.R;
import com.hm.cms.component.campaign.OverlayTextModel;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CtaListWrapperView;
import com.hm.cms.view.CmsPageComponentView;

import java.util.Collection;
import java.util.List;

public class ImageCtaView extends CtaListWrapperView implements CmsPageComponentView<ImageViewModel> {

    private final ImageComponentView mImageView;

    private String mProductCampaignId;

    public ImageCtaView(Context context) {
        super(context);
        mImageView = (ImageComponentView) LayoutInflater.from(context).inflate(R.layout.image_component, this, false);
        setContentView(mImageView);
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }

    @Override
    public void loadModel(ImageViewModel model) {
        // Set before loading so that getPriceWidgetModels, which ImageComponentView.loadModel
        // calls, stamps this id on each price widget.
        model.setProductCampaignId(mProductCampaignId);
        mImageView.loadModel(model);
        List<CtaModel> ctas = getCtas();
        setupCtaDrawer(model.isDrawerOpen(), ctas);
    }

    @Override
    public void onCtaLinkClicked(CtaModel cta) {
    }

    public void toggleCtaDrawer() {
        ImageViewModel model = mImageView.getModel();
        if (model.isDrawerOpen()) {
            closeCtaListDrawer();
        } else {
            openCtaListDrawer(getCtas());
        }
        // The flag is flipped after the drawer call, so it records the state just switched to.
        model.setDrawerOpen(!model.isDrawerOpen());

    }

    /**
     * Only the first teaser text model's CTAs are used. When the model has no teaser text models,
     * this returns null.
     */
    private List<CtaModel> getCtas() {
        Collection<OverlayTextModel> collection = mImageView.getModel().getTeaserTextModels();
        for (OverlayTextModel model : collection) {
            return model.getCtas();
        }
        return null;
    }

    @Override
    public ImageViewModel getModel() {
        return mImageView.getModel();
    }
}
