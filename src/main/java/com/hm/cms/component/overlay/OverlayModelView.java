/*
 * Wraps one OverlayModel for display and analytics. It passes every content getter straight
 * through to the wrapped model, and adds a page id that callers set after construction. It also
 * reports the overlay's metrics as promotion data. It keeps no visibility-tracked state of its
 * own.
 */
package com.hm.cms.component.overlay;

import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;

import java.util.Collections;
import java.util.List;

public class OverlayModelView implements OverlayType, PromotionAreaTrackable {

    private OverlayModel mOverlayModel;

    /**
     * Stays null until setPageId is called, so callers must set it before a view reads it as an
     * event label.
     */
    private String mPageId;

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public OverlayModelView(OverlayModel overlayModel) {
        mOverlayModel = overlayModel;
    }

    @Override
    public List<String> getPromotionCreative() {
        // Requires the wrapped model's metrics to be non-null, because the promotion creative is
        // read from them without a check.
        return Collections.singletonList(mOverlayModel.getMetrics().getPromotionCreative());
    }

    @Override
    public List<String> getPromotionName() {
        return Collections.singletonList(mOverlayModel.getMetrics().getPromotionName());
    }

    @Override
    public List<String> getPromotionId()  {
        // No promotion id is derived from the model, so this is always a list with one empty
        // string.
        return Collections.singletonList("");
    }

    @Override
    public void setAreaVisibleTracked() {
        //do nothing
    }

    /**
     * No tracked flag is stored, so this always reports false, and setAreaVisibleTracked and
     * resetTrackable have nothing to change.
     */
    @Override
    public boolean isAreaVisibleTracked() {
        return false;
    }

    @Override
    public void resetTrackable() {
        // do nothing
    }

    @Override
    public OverlayType.OverlayTypeEnum getType() {
        return mOverlayModel.getType();
    }

    public OverlayImageModel getImage() {
        return mOverlayModel.getImage();
    }

    public String getBackgroundColor() {
        return mOverlayModel.getBackgroundColor();
    }

    public OverlayMetricsModel getMetrics() {
        return mOverlayModel.getMetrics();
    }

    public OverlayTeaserTextModel getTeaserText() {
        return mOverlayModel.getTeaserText();
    }

    public Boolean getUseBackgroundColor() {
        return mOverlayModel.getUseBackgroundColor();
    }

    public OverlayVideoModel getVideo() {
        return mOverlayModel.getVideo();
    }
}
