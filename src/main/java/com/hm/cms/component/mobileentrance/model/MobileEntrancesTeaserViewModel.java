/*
 * Read-only page wrapper around one MobileEntrancesTeaserModel. Each getter forwards to the
 * wrapped model, so later changes to that model show through. It always reports the MobileEntrance
 * view type and asks for a divider below itself.
 */
package com.hm.cms.component.mobileentrance.model;

import com.hm.cms.component.CmsPageComponent;

public class MobileEntrancesTeaserViewModel implements CmsPageComponent {

    private MobileEntrancesTeaserModel mMobileEntrancesTeaserModel;

    /**
     * The model is stored without a null check; if it is null, every getter will throw
     * NullPointerException.
     */
    public MobileEntrancesTeaserViewModel(MobileEntrancesTeaserModel mobileEntrancesTeaserModel) {
        mMobileEntrancesTeaserModel = mobileEntrancesTeaserModel;
    }

    public String getHeadline() {
        return mMobileEntrancesTeaserModel.getHeadline();
    }

    public String getImagePath() {
        return mMobileEntrancesTeaserModel.getImagePath();
    }

    public String getAppLink() {
        return mMobileEntrancesTeaserModel.getAppLink();
    }

    public float getImageAspectRatio() {
        return mMobileEntrancesTeaserModel.getImageAspectRatio();
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.MobileEntrance;
    }

    /**
     * Returns true for every teaser.
     */
    @Override
    public boolean hasBottomDivider() {
        return true;
    }
}
