/*
 * Row model handed to the slider view: the presentable slides and the delay, with its view
 * component type and a request for a bottom divider.
 */
package com.hm.cms.component.plainslide;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.teaser.model.TeaserViewModel;

import java.util.List;

/**
 * List row of a plain slide container: its slides as teaser view models, and the auto play delay.
 */
public class PlainSlideContainerViewModel implements CmsPageComponent {
    private final List<TeaserViewModel> mSlides;
    private final int mAutoPlayDelayMillis;

    public PlainSlideContainerViewModel(List<TeaserViewModel> slides, int autoPlayDelayMillis) {
        // The list is stored as given, not copied.
        mSlides = slides;
        mAutoPlayDelayMillis = autoPlayDelayMillis;
    }

    public List<TeaserViewModel> getSlides() {
        return mSlides;
    }

    public int getAutoPlayDelayMillis() {
        return mAutoPlayDelayMillis;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.PlainSlideContainerModel;
    }

    @Override
    public boolean hasBottomDivider() {
        // Always true, so CmsDividerItemDecoration draws a line below every slider row.
        return true;
    }
}
