/*
 * Callback for when a CTA drawer finishes its opening animation.
 */
package com.hm.cms.component.cta.ctalist;

public interface CtaDrawerStateListener {
    void onCtaDrawerOpened();
}
