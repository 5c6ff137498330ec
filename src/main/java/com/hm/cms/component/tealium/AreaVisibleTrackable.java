/*
 * Callback for views that report when their page area becomes visible.
 */
package com.hm.cms.component.tealium;

public interface AreaVisibleTrackable {
    void onAreaVisible();
}
