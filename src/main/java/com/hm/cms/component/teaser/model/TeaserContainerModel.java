/*
 * Holds a CMS container component: an optional headline, one call-to-action and an ordered list of
 * teaser models. It reports itself as the TeaserContainer component type.
 */
package com.hm.cms.component.teaser.model;

import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.cta.CtaModel;

import java.util.ArrayList;
import java.util.List;

public class TeaserContainerModel implements CmsApiComponent {
    private String headline;
    private CtaModel cta;
    /**
     * Starts as an empty list, so the getter returns non-null unless setTeaserModels is given
     * null. The getter returns this same list, so changes made through it change the model.
     */
    private List<TeaserModel> teasers = new ArrayList<>();

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public CtaModel getCtaModel() {
        return cta;
    }

    public void setCtaModel(CtaModel cta) {
        this.cta = cta;
    }

    public List<TeaserModel> getTeaserModels() {
        return teasers;
    }

    public void setTeaserModels(List<TeaserModel> teasers) {
        this.teasers = teasers;
    }

    @Override
    public String toString() {
        return "TeaserContainerModel{" +
                "headline='" + headline + '\'' +
                ", cta=" + cta +
                ", teasers=" + teasers +
                '}';
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.TeaserContainer;
    }
}
