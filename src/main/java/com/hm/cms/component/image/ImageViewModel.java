/*
 * Adapts an ImageCmsApiModel for display and adds state that the view layer sets: the products
 * fetched for the article codes, the CTA drawer's open flag and the product campaign id. The
 * teaser text and price widget collections are rebuilt on every call by filtering the API model's
 * widgets by type. As a ProductOverlayModel it also supplies the overlay's label text and the
 * fetched products.
 */
package com.hm.cms.component.image;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.campaign.OverlayTextModel;
import com.hm.cms.component.widget.PriceWidgetTransformer;
import com.hm.cms.component.widget.Widget;
import com.hm.cms.component.widget.model.PriceWidgetModel;
import com.hm.cms.util.TextPosition;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageViewModel implements CmsPageComponent, ProductOverlayModel {
    
    private ImageCmsApiModel mImageModel;

    private PriceWidgetTransformer mPriceWidgetTransformer;

    /**
     * Stays null until setProductList is called, so getProducts returns null for a freshly built
     * model.
     */
    private List<Product> mProductList;

    private boolean mDrawerOpen;

    private String mProductCampaignId;

    public void setProductCampaignId(String mProductCampaignId) {
        this.mProductCampaignId = mProductCampaignId;
    }

    public boolean isDrawerOpen() {
        return mDrawerOpen;
    }

    public void setDrawerOpen(boolean drawerOpen) {
        mDrawerOpen = drawerOpen;
    }

    public void setProductList(List<Product> productList) {
        mProductList = productList;
    }

    public ImageViewModel(ImageCmsApiModel imageModel) {
        mImageModel = imageModel;
    }
    
    @Override
    public ViewComponentType getType() {
        return ViewComponentType.Image;
    }

    public float getImageAspectRatio() {
        return mImageModel.getImageAspectRatio();
    }

    public String getImagePath() {
        return mImageModel.getMobileImagePath();
    }

    @Override
    public String getViewProductsText() {
        return mImageModel.getViewProductsText();
    }

    public String getTextColor() {
        return mImageModel.getTextColor();
    }

    public boolean isGradient() {
        return mImageModel.getGradient();
    }

    public List<String> getArticles() {
        return mImageModel.getArticles();
    }

    public Collection<OverlayTextModel> getTeaserTextModels() {
        Collection<OverlayTextModel> models = new ArrayList<>();
        // Iterates the API model's widget list directly, so that list must be non-null. Each call
        // returns a new collection.
        for (Widget widget : mImageModel.getWidgets()) {
            if (widget instanceof OverlayTextModel) {
                models.add((OverlayTextModel) widget);
            }
        }
        return models;
    }

    public Collection<PriceWidgetModel> getPriceWidgetModels() {
        Collection<PriceWidgetModel> models = new ArrayList<>();
        for (Widget widget : mImageModel.getWidgets()) {
            if (widget instanceof PriceWidgetModel) {
                PriceWidgetModel prModel = (PriceWidgetModel) widget;
                // Writes the current campaign id onto the shared widget objects, so
                // setProductCampaignId must run before this call; ImageCtaView does so in
                // loadModel.
                prModel.setProductCampaignId(mProductCampaignId);
                models.add(prModel);
            }
        }
        return models;
    }

    @Override
    public List<Product> getProducts(){
        return mProductList;
    }
    public void fetchPriceBubbles(Context context, Collection<PriceWidgetModel> models, PriceWidgetTransformer.BubbleLoaderListener listener) {
        // The transformer is built on the first call only. Later calls reuse it and ignore the
        // context and models they pass.
        if (mPriceWidgetTransformer == null) {
            mPriceWidgetTransformer = new PriceWidgetTransformer(context, models);
        }

        mPriceWidgetTransformer.fetchPriceBubbles(listener);
    }

    public TextPosition getTextPosition() {
        return mImageModel.getTextPosition();
    }

    @Override
    public boolean hasBottomDivider() {
        // Image components always request a bottom divider.
        return true;
    }
}
