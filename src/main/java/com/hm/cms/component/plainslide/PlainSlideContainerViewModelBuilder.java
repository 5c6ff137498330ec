/*
 * Turns a container model into zero or one list rows: the slides pass through
 * ScopeBarViewModelBuilder.createPresentableTeasers, and only a non-empty result gives a row,
 * carrying the model's delay.
 */
package com.hm.cms.component.plainslide;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.scopebar.ScopeBarViewModelBuilder;
import com.hm.cms.component.teaser.model.TeaserViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list row of a plain slide container; a container without slides gives no row.
 */
public class PlainSlideContainerViewModelBuilder {

    public static List<CmsPageComponent> build(PlainSlideContainerModel model, Context context) {
        List<CmsPageComponent> components = new ArrayList<>();
        // A null model gives an empty list rather than null, so callers can always add the result.
        if (model == null) {
            return components;
        }
        List<TeaserViewModel> slides = ScopeBarViewModelBuilder.createPresentableTeasers(model.getSlides(), context);
        // The teaser builder can leave no slides; then no empty slider is shown.
        if (!slides.isEmpty()) {
            components.add(new PlainSlideContainerViewModel(slides, model.getAutoPlayDelay()));
        }
        return components;
    }
}
