/*
 * Turns promotion and product interactions into Tealium events that are passed to
 * TealiumUtil.trackEvent. The two visibility methods track an area at most once per area object by
 * checking and then setting a flag kept on that object. Click methods track every call. Null
 * inputs to the guarded methods are ignored, so nothing is sent.
 */
package com.hm.metrics.telium;

import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaVisibleEvent;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaVisibleEvent;
import com.hm.metrics.telium.trackables.events.simpleevent.PromotionClickEvent;

public class CmsTealiumUtil {

    public static void trackAreaVisible(PromotionAreaTrackable promotionArea) {
        if (promotionArea == null) {
            return;
        }
        // Once the flag is set, later calls for the same area object stop here, so scrolling an
        // area in and out of view sends only one event.
        if (promotionArea.isAreaVisibleTracked()) {
            return;
        }
        // The flag is set before the event is sent, so the area counts as tracked even when
        // tracking itself returns early.
        promotionArea.setAreaVisibleTracked();
        TealiumUtil.trackEvent(new PromotionAreaVisibleEvent(promotionArea));
    }

    public static void trackPromotionClick(PromotionAreaTrackable promotionArea, TrackableCtaModel trackableCtaModel) {
        if (promotionArea == null || trackableCtaModel == null) {
            return;
        }
        TealiumUtil.trackEvent(new PromotionClickEvent(promotionArea, trackableCtaModel));
    }

    public static void trackPromotionClick(PromotionImpAreaTrackable promo) {
        if (promo == null) {
            return;
        }
        TealiumUtil.trackEvent(new PromotionClickEvent(promo));
    }

    public static void trackProductClick(Product product) {
        TealiumUtil.trackEvent(new PromotionClickEvent(product));
    }

    /**
     * The internal tracking id goes into the event as given; only a null area skips tracking.
     */
    public static void trackInternalAreaVisible(PromotionImpAreaTrackable promotionCampaignArea, String internalTrackingId) {
        if (promotionCampaignArea == null) {
            return;
        }
        if (promotionCampaignArea.isAreaVisibleTracked()) {
            return;
        }
        promotionCampaignArea.setAreaVisibleTracked();
        TealiumUtil.trackEvent(new PromotionImpAreaVisibleEvent(promotionCampaignArea, internalTrackingId));
    }

}
