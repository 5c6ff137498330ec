package com.hm.cms.component.overlay;

/**
 * @param <T> represents the type of the incoming OverlayModel
 */
public interface OverlayComponentContainer<T extends OverlayType> {
    /**
     * Loads the incoming overlay model into the container.
     */
    void loadModel(T t);
}
