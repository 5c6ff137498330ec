package com.hm.cmscomponent.tealium;

/**
 * The models which publish call-to-action events to Tealium must implement
 * this interface.
 *
 * This interface is implemented to help classes which consume these models to
 * know which methods are safe to call and to map the names to the ones used
 * in the Tealium event object.
 */
public interface TrackableCtaModel {

    /**
     * @return The targetPageId (i.e. navigation id of the target page) the user should be navigated to when
     * clicking on the CTA button.
     */
    String getTargetPageId();

    /**
     * @return The name of the target page category the user should be navigated to when clicking on the CTA button.
     */
    String getTargetPageCategory();

    /**
     * @return The country of the user who engages the CTA.
     */
    String getCountry();
}
