/*
 * Wraps an OverlayTextModel so views receive it through getAPIModel; it holds no other state.
 */
package com.hm.cms.component.campaign;

public class OverlayTextViewModel {
    private OverlayTextModel mOverlayTextModel;

    public OverlayTextViewModel(OverlayTextModel overlayTextModel) {
        mOverlayTextModel = overlayTextModel;
    }

    public OverlayTextModel getAPIModel() {
        return mOverlayTextModel;
    }
}
