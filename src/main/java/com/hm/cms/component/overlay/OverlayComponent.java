/*
 * Overlay views load a typed model and react to clicks on the overlay.
 */
package com.hm.cms.component.overlay;

public interface OverlayComponent<T extends OverlayType> {

    void loadModel(T t);
    void click(OverlayModelView overlayModelView);
}
