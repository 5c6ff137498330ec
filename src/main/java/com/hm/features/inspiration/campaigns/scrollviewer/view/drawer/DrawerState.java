/*
 * The four drawer states; Opening and Closing hold while the slide animation runs.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.drawer;

public enum DrawerState {
    Open, Opening, Closed, Closing
}
