/*
 * Holds the overlay models delivered as the Overlays API component; the list starts empty rather
 * than null.
 */
package com.hm.cms.component.overlay;

import com.hm.cms.component.CmsApiComponent;

import java.util.ArrayList;
import java.util.List;

public class OverlayCollector implements CmsApiComponent {

    private List<OverlayModel> overlays =  new ArrayList<>();

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.Overlays;
    }

    public List<OverlayModel> getOverlays() {
        return overlays;
    }
}
