/*
 * A Link whose target is an Activity class. The protected constructor fills the shared Link fields
 * (route id, clearTop, self-handler, transactional flag) and the Activity class to open.
 */
package com.hm.navigation;

import android.app.Activity;

public class ActivityLink extends Link {

    protected Class<? extends Activity> activity;

    protected ActivityLink(
            final int link,
            final Class<? extends Activity> activity,
            final boolean clearTop,
            final Router.RouteHandler handleSelf,
            final boolean transactional) {
        this.link = link;
        this.activity = activity;
        this.clearTop = clearTop;
        this.handleSelf = handleSelf;
        this.transactional = transactional;
    }
}
