/*
 * Wraps a LifeTeaserModel as a page component that is shown as a life teaser row and tracked as a
 * promotion area. Its getters and setters pass through to the wrapped model, so a write made here
 * changes the shared model object. It keeps two flags of its own: whether it is the last teaser,
 * which decides the bottom divider, and whether its visible-area tracking has already fired.
 */
package com.hm.cms.component.lifeteaser.model;

import com.hm.cms.component.CmsPageComponent;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;

import java.util.Collections;
import java.util.List;

public class LifeTeaserViewModel implements CmsPageComponent, PromotionAreaTrackable {

    /**
     * Shared, not copied; if it is null, every delegating method throws.
     */
    private LifeTeaserModel mLifeTeaserModel;

    /**
     * Only a true value makes hasBottomDivider return true; it is set from outside through
     * setLast.
     */
    private boolean mLast = false;

    /**
     * Starts false; setAreaVisibleTracked sets it and resetTrackable clears it, so the area can be
     * tracked again.
     */
    private boolean mAreaVisibleTracked;

    public LifeTeaserViewModel(LifeTeaserModel lifeTeaserModel) {
        this.mLifeTeaserModel = lifeTeaserModel;
    }

    @Override
    public List<String> getPromotionId() {
        // Each promotion getter wraps the single model value in an immutable one-element list; a
        // null value gives a list holding null, not an empty list.
        return Collections.singletonList(mLifeTeaserModel.getPromotionId());
    }

    @Override
    public List<String> getPromotionName() {
        return Collections.singletonList(mLifeTeaserModel.getPromotionName());
    }

    @Override
    public List<String> getPromotionCreative() {
        return Collections.singletonList(mLifeTeaserModel.getPromotionCreative());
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
        mAreaVisibleTracked = false;
    }

    public String getHeadline() {
        return mLifeTeaserModel.getHeadline();
    }

    public void setHeadline(String headline) { mLifeTeaserModel.setHeadline(headline); }

    public String getLink() {
        return mLifeTeaserModel.getLink();
    }

    public void setLink(String link) { mLifeTeaserModel.setLink(link); }

    public String getSmallImage() {
        return mLifeTeaserModel.getSmallImage();
    }

    public void setSmallImage(String smallImage) { mLifeTeaserModel.setSmallImage(smallImage); }

    public float getImageAspectRatio() {
        return mLifeTeaserModel.getImageAspectRatio();
    }

    public void setImageAspectRatio(float imageAspectRatio) {
        mLifeTeaserModel.setImageAspectRatio(imageAspectRatio);
    }

    public String getVignette() {
        return mLifeTeaserModel.getVignette();
    }

    public void setVignette(String vignette) {
        mLifeTeaserModel.setVignette(vignette);
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.LifeTeaser;
    }

    @Override
    public boolean hasBottomDivider() {
        // A divider is drawn only under the teaser flagged as last.
        return isLast();
    }

    public boolean isLast() {
        return mLast;
    }

    public void setLast(boolean last) {
        this.mLast = last;
    }
}
