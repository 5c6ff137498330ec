/*
 * Contract for overlays that can be shown or hidden, animated or immediately.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.overlay;

public interface ScrollOverlay {
    void show();
    void showWithoutAnimation();
    void hide();
    void hideWithoutAnimation();
}
