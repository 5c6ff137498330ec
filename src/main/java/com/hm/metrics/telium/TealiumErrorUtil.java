/*
 * Reports errors to Tealium as page views in the ERROR category. The page id is the error's
 * metrics message or the given text. Null input sends nothing.
 */
package com.hm.metrics.telium;

import com.hm.app.HMError;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;

public class TealiumErrorUtil {

    private static final String ERROR_CATEGORY = "ERROR";

    public static void trackError(HMError error) {
        if (error == null) {
            return;
        }
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageCategory(ERROR_CATEGORY);
        // The metrics message, not the raw error text, becomes the page id, so errors group by
        // that message in reports.
        tealiumPageView.setPageId(error.getMetricsMessage());
        TealiumUtil.trackPageView(tealiumPageView);
    }

    public static void trackError(String errorMessage){
        if (errorMessage == null) {
            return;
        }
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageCategory(ERROR_CATEGORY);
        tealiumPageView.setPageId(errorMessage);
        TealiumUtil.trackPageView(tealiumPageView);
    }
}
