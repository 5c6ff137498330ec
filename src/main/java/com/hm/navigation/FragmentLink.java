/*
 * A Link whose target is an HMFragment class. The protected constructor fills the shared Link
 * fields (route id, clearTop, self-handler, transactional flag) and the fragment class to show.
 */
package com.hm.navigation;

import com.hm.app.HMFragment;

public class FragmentLink extends Link {

    protected Class<? extends HMFragment> fragment;

    protected FragmentLink(
            final int link,
            final Class<? extends HMFragment> fragment,
            final boolean clearTop,
            final Router.RouteHandler handleSelf,
            final boolean transactional) {
        this.link = link;
        this.fragment = fragment;
        this.clearTop = clearTop;
        this.handleSelf = handleSelf;
        this.transactional = transactional;
    }
}
