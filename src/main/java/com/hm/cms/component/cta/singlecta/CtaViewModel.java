/*
 * Wraps a CtaModel for a CMS page and delegates text, app link, predefined text and URL reads and
 * writes to it, so setters change the shared CtaModel. Each instance holds exactly one of two
 * tracking objects, picked by the constructor, and the other stays null. It reports the CTA type
 * and asks for a divider below it.
 */
package com.hm.cms.component.cta.singlecta;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;

public class CtaViewModel implements CmsPageComponent {

    private PromotionAreaTrackable mPromotionAreaTrackable;
    private CtaModel mCtaModel;
    /**
     * Final and assigned by both constructors; it is null when the click-area constructor is used.
     */
    final private PromotionImpAreaTrackable mPromotionImpAreaTrackable;

    /**
     * Used for click tracking; CtaView passes getPromotionAreaTrackable to the tracker on click.
     */
    public CtaViewModel(PromotionAreaTrackable promotionAreaTrackable, CtaModel ctaModel) {
        this.mPromotionAreaTrackable = promotionAreaTrackable;
        this.mCtaModel = ctaModel;
        this.mPromotionImpAreaTrackable = null;
    }

    /**
     * With this constructor getPromotionAreaTrackable returns null, and that null is what CtaView
     * hands to click tracking.
     */
    public CtaViewModel(PromotionImpAreaTrackable promotionImpAreaTrackable, CtaModel ctaModel){
        this.mPromotionImpAreaTrackable = promotionImpAreaTrackable;
        this.mCtaModel = ctaModel;
        this.mPromotionAreaTrackable = null;
    }

    public String getText() {
        return mCtaModel.getText();
    }

    public PromotionImpAreaTrackable getPromotionImpAreaTrackable() {
        return mPromotionImpAreaTrackable;
    }

    public void setText(String text) {
        mCtaModel.setText(text);
    }

    public String getAppLink() {
        return mCtaModel.getAppLink();
    }

    public void setAppLink(String appLink) {
        mCtaModel.setAppLink(appLink);
    }

    public String getPredefinedText() {
        return mCtaModel.getPredefinedText();
    }

    public void setPredefinedText(String predefinedText) {
        mCtaModel.setPredefinedText(predefinedText);
    }

    public String getUrl() {
        return mCtaModel.getUrl();
    }

    public void setUrl(String url) {
        mCtaModel.setUrl(url);
    }

    public PromotionAreaTrackable getPromotionAreaTrackable() {
        return mPromotionAreaTrackable;
    }

    public TrackableCtaModel getTrackableCtaModel() {
        // Returns the same CtaModel instance, typed as the trackable interface it implements.
        return mCtaModel;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.CTA;
    }

    @Override
    public boolean hasBottomDivider() {
        // Always true, so every CTA requests a divider below it.
        return true;
    }

}
