/*
 * Requests to open a CTA drawer with the given CTAs, or to close it.
 */
package com.hm.cms.component.cta.ctalist;

import com.hm.cms.component.cta.CtaModel;

import java.util.List;

public interface CtaEventListener {
    void openCtaListDrawer(List<CtaModel> ctaList);

    void closeCtaListDrawer();
}
