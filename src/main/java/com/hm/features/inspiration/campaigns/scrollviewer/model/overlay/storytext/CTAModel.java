/*
 * Holds a call-to-action group for story text: a style, the main button's text and a list of
 * individual CTA button models. The button list is created empty with the object and is never
 * replaced, so it is never null here.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext;

import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.calltoaction.CTAStyle;

import java.util.ArrayList;
import java.util.List;

public class CTAModel {

    private CTAStyle mStyle;
    private String mMainButtonText;
    private List<CtaModel> mCTAButtonModelList = new ArrayList<>();

    public CTAStyle getStyle() {
        return mStyle;
    }

    public void setStyle(CTAStyle mStyle) {
        this.mStyle = mStyle;
    }

    public String getMainButtonText() {
        return mMainButtonText;
    }

    public void setMainButtonText(String aMainButtonText) {
        this.mMainButtonText = aMainButtonText;
    }

    public List<CtaModel> getCTAButtonModels() {
        return mCTAButtonModelList;
    }

    /**
     * Appends to the existing list rather than replacing it, so two calls leave both sets of
     * buttons in the list.
     */
    public void setCtaButtonModels(List<CtaModel> aCTAButtonModelList) {
        this.mCTAButtonModelList.addAll(aCTAButtonModelList);
    }
}
