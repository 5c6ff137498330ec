package com.hm.cms.component.overlay;

import android.view.View;

import com.hm.cms.component.HmPage;

public class OverlayUtil {

    /**
     * Shows at most the first overlay not yet seen and marks it as shown right away. When none
     * remain, the container is hidden and marked empty.
     */
    public static void addOverlay(HmPage hmPage, OverlayContainer overlayContainer) {
        if (hmPage == null || hmPage.getOverlay() == null) {
            return;
        }
        if (hmPage.getOverlay().size() > 0) {
            overlayContainer.setVisibility(View.VISIBLE);
            overlayContainer.setEmpty(false);

            // at first we check , if we have already shown this overlay
            hmPage.setOverlay(OverlayStorage.excludeAlreadyShownOverlays(overlayContainer.getContext(),
                    hmPage.getOverlay()));

            // if there are overlays to show
            if (!hmPage.getOverlay().isEmpty()) {
                OverlayModel overlayModel = hmPage.getOverlay().get(0);
                OverlayModelView overlayModelView = new OverlayModelView(overlayModel);
                if (hmPage.getMetrics() != null) {
                    overlayModelView.setPageId(hmPage.getMetrics().getPageId());
                }
                overlayContainer.addContent(overlayModelView);

                // An overlay without metrics has no id to save, so it is not marked as shown.
                if (overlayModel.getMetrics() != null) {
                    OverlayStorage.saveOverlayAsShownSingle(overlayContainer.getContext(),
                            overlayModel.getMetrics().getPromotionUuid());
                }
            } else {
                overlayContainer.setEmpty(true);
                overlayContainer.setVisibility(View.GONE);
            }

        } else {
            overlayContainer.setVisibility(View.GONE);
            overlayContainer.setEmpty(true);
        }
    }

}
