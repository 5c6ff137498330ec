/*
 * Callback that the drawer views call with each DrawerState they enter.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.drawer;

public interface DrawerListener {
    void onDrawerStateChanged(DrawerState state);
}
