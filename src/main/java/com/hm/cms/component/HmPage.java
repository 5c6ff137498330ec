/*
 * Root object Gson fills from page JSON, holding the page's components, overlays and metrics;
 * CmsPageParser afterwards filters components and appends overlays here.
 */
package com.hm.cms.component;

import com.hm.cms.component.overlay.OverlayModel;

import java.util.ArrayList;
import java.util.List;

public class HmPage {
    /**
     * Starts empty so the parser can append collected overlays without creating a list first.
     */
    private List<OverlayModel> overlay = new ArrayList<>();
    private List<CmsApiComponent> components;
    private Metrics metrics;

    public List<OverlayModel> getOverlay() {
        return overlay;
    }

    public void setOverlay(List<OverlayModel> overlay) {
        this.overlay = overlay;
    }

    public List<CmsApiComponent> getComponents() {
        return components;
    }

    public void setComponents(List<CmsApiComponent> components) {
        this.components = components;
    }

    public Metrics getMetrics() {
        return metrics;
    }

}
