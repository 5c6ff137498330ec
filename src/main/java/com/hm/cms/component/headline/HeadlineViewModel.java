/*
 * Passes HeadlineModel data to HeadlineView by delegating each read to the wrapped model. The
 * styling getters are package-private, so only this package can reach them. Unlike the CTA and
 * divider models, it requests no divider below.
 */
package com.hm.cms.component.headline;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.util.TextAlignment;

public class HeadlineViewModel implements CmsPageComponent {

    /**
     * Must be non-null, since every getter dereferences it.
     */
    private HeadlineModel mModel;

    public HeadlineViewModel(HeadlineModel model) {
        this.mModel = model;
    }

    public String getHeadline() {
        return this.mModel.getText();
    }

    boolean isUseTextSerif() {
        return mModel.isUseTextSerif();
    }

    boolean isUseTextTiny() {
        return mModel.isUseTextTiny();
    }

    boolean isUseTextTracking() {
        return mModel.isUseTextTracking();
    }

    TextAlignment getTextAlignment() {
        return mModel.getTextAlignment();
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.Headline;
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

}
