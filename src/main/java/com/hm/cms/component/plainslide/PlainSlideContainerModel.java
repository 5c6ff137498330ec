/*
 * Data of a plain slide container as read from the CMS API: its slides and auto play delay, with
 * PlainSlideContainer reported as its component type.
 */
package com.hm.cms.component.plainslide;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.teaser.model.TeaserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain slide container of a CMS page ("plainSlideContainer"): teasers shown one at a time in a
 * slider, moving on by themselves every autoPlayDelay milliseconds (0: no auto play).
 */
public class PlainSlideContainerModel implements CmsApiComponent {
    private int autoPlayDelay;
    /**
     * Starts as an empty list, so the slides are not null when none are given.
     */
    private List<TeaserModel> slides = new ArrayList<>();

    public int getAutoPlayDelay() {
        return autoPlayDelay;
    }

    public List<TeaserModel> getSlides() {
        return slides;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.PlainSlideContainer;
    }
}
