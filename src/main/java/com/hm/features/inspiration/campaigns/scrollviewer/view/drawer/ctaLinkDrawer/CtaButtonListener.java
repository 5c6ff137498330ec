/*
 * Callback that receives a list of CtaModel items when a CTA button is pressed.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer;

import com.hm.cms.component.cta.CtaModel;

import java.util.List;

public interface CtaButtonListener {
    void onCtaButtonPressed(List<CtaModel> ctaModels);
}
