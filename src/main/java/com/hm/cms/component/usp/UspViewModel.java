/*
 * Holds the USP messages for a list header component of type USP, which is drawn without a bottom
 * divider. The list is stored as given and stays null until setUspModels is called.
 */
package com.hm.cms.component.usp;

import com.hm.cms.component.CmsListHeader;
import com.hm.cms.component.CmsPageComponent;

import java.util.List;

public class UspViewModel implements CmsListHeader, CmsPageComponent {
    private List<UspMessageModel> mUspMessageModels;

    public void setUspModels(List<UspMessageModel> models) {
        mUspMessageModels = models;
    }

    public List<UspMessageModel> getUspModels() {
        return mUspMessageModels;
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.USP;
    }
}
