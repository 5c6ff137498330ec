/*
 * Adapts one TeaserModel for display in a CMS page list and for promotion tracking. Most getters
 * forward straight to the wrapped model. This class adds view state of its own: whether the CTA
 * drawer is open, the presentation info set by callers, and two tracking flags that resetTrackable
 * clears together. Price bubbles are fetched through a PriceWidgetTransformer that is built from
 * the model's price widgets on the first fetch and reused afterwards.
 */
package com.hm.cms.component.teaser.model;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.teaser.TeaserViewPresentationInfo;
import com.hm.cms.component.widget.PriceWidgetTransformer;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionInteractionTrackable;

import java.util.Collections;
import java.util.List;

public class TeaserViewModel implements CmsPageComponent, PromotionAreaTrackable, PromotionInteractionTrackable {

    /**
     * View state that is not part of the teaser model; it is false until setCtaDrawerOpen is
     * called and lives as long as this instance.
     */
    private boolean mCtaDrawerOpen;
    /**
     * Set only in the constructor and never replaced. A null model makes every forwarding getter
     * throw a NullPointerException.
     */
    private TeaserModel mTeaserModel;
    private TeaserViewPresentationInfo mPresentationInfo;
    /**
     * Stays null until the first fetchPriceBubbles call.
     */
    private PriceWidgetTransformer mPriceWidgetTransformer;

    /**
     * The setters only ever set these flags to true; resetTrackable is the only way back to false.
     */
    private boolean mAreaVisibleTracked;
    private boolean mAreaShownByUserInteraction;

    public TeaserViewModel(TeaserModel model) {
        mTeaserModel = model;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.Teaser;
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }

    @Override
    public List<String> getPromotionCreative() {
        // Tracking works with lists, so a single teaser gives one-element lists. A null id becomes
        // a list holding null.
        return Collections.singletonList(mTeaserModel.getPromotionCreative());
    }

    @Override
    public List<String> getPromotionName() {
        return Collections.singletonList(mTeaserModel.getPromotionName());
    }

    @Override
    public List<String> getPromotionId() {
        return Collections.singletonList(mTeaserModel.getPromotionId());
    }

    @Override
    public boolean isAreaVisibleTracked() {
        return mAreaVisibleTracked;
    }

    @Override
    public void setAreaVisibleTracked() {
        mAreaVisibleTracked = true;
    }

    @Override
    public void resetTrackable() {
        // Clears both flags so the area can be tracked again as newly visible.
        mAreaShownByUserInteraction = false;
        mAreaVisibleTracked = false;
    }

    @Override
    public void setAreaShownByUserInteraction() {
        mAreaShownByUserInteraction = true;
    }

    @Override
    public boolean isAreaShownByUserInteraction() {
        return mAreaShownByUserInteraction;
    }

    public float getAspectRatio() {
        return mTeaserModel.getAspectRatio();
    }

    public String getTextAlignment() {
        return mTeaserModel.getTextAlignment();
    }

    public boolean isUseBackgroundColor() {
        return mTeaserModel.isUseBackgroundColor();
    }

    public String getLegal() {
        return mTeaserModel.getLegal();
    }

    /**
     * Writes through to the shared TeaserModel, so getTeaserModel().getLegal() sees the new value
     * too.
     */
    public void setLegal(String legal) {
        mTeaserModel.setLegal(legal);
    }

    public String getBackgroundColor() {
        return mTeaserModel.getBackgroundColor();
    }

    public String getLogoPath() {
        return mTeaserModel.getLogoPath();
    }

    public String getPreamble() {
        return mTeaserModel.getPreamble();
    }

    public String getTextSize() {
        return mTeaserModel.getTextSize();
    }

    public String getVignette() {
        return mTeaserModel.getVignette();
    }

    public List<CtaModel> getCtaModels() {
        return mTeaserModel.getCtaModels();
    }

    public String getEffect() {
        return mTeaserModel.getEffect();
    }

    public String getCountDownTime() { return mTeaserModel.getCountdownTime(); }

    public String getCountDownText() { return mTeaserModel.getCountdownText(); }

    public String getHeadline() {
        return mTeaserModel.getHeadline();
    }

    public float getLogoImageAspectRatio() {
        return mTeaserModel.getLogoImageAspectRatio();
    }

    public String getEffectBackgroundColor() {
        return mTeaserModel.getEffectBackgroundColor();
    }

    public String getSmallImagePath() {
        return mTeaserModel.getSmallImagePath();
    }

    public String getTextColor() {
        return mTeaserModel.getTextColor();
    }

    public boolean isCtaDrawerOpen() {
        return mCtaDrawerOpen;
    }

    public void setCtaDrawerOpen(boolean ctaDrawerOpen) {
        this.mCtaDrawerOpen = ctaDrawerOpen;
    }

    public void setPresentationInfo(TeaserViewPresentationInfo presentationInfo) {
        mPresentationInfo = presentationInfo;
    }

    public TeaserViewPresentationInfo getPresentationInfo() {
        return mPresentationInfo;
    }

    public TeaserModel getTeaserModel() {
        return mTeaserModel;
    }

    /**
     * Fetches the price bubbles of the model's price widgets and delivers them to the given listener.
     * The transformer is created on the first call and reused afterwards.
     * @param context The context of the caller.
     * @param bubbleLoadListener The bubble load callback.
     */
    public void fetchPriceBubbles(Context context, PriceWidgetTransformer.BubbleLoaderListener bubbleLoadListener)
    {
        if(mPriceWidgetTransformer == null)
        {
            // Only the context passed on the first call is captured; later calls with a different
            // context still use this transformer.
            mPriceWidgetTransformer = new PriceWidgetTransformer(context, getTeaserModel().getPriceWidgetModels());
        }
        mPriceWidgetTransformer.fetchPriceBubbles(bubbleLoadListener);
    }
}
