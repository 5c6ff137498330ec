/*
 * Wraps either a refinement category or a group info, depending on which constructor built it.
 * isGroup tells the two apart by whether group info is present, and the getters feed the
 * department link button view.
 */
package com.hm.cms.component.productnavigation;

import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.productlisting.refine.RefinementCategory;

public class DepartmentLinkButtonViewModel implements CmsPageComponent {

    private RefinementCategory mCategory;
    private RefinementCategory.GroupInfo mGroupInfo;

    public RefinementCategory getCategory() { return mCategory; }

    public DepartmentLinkButtonViewModel( RefinementCategory category ) {
        mCategory = category;
    }

    public DepartmentLinkButtonViewModel( RefinementCategory.GroupInfo groupInfo ) {
        mGroupInfo = groupInfo;
    }

    public boolean isGroup() {
        return mGroupInfo != null;
    }

    public String getGroupKey() {
        return mGroupInfo.getKey();
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.DepartmentLinkButton;
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }

    public String getDepartmentPath() {
        return ( mCategory != null ) ? mCategory.getPath() : null;
    }

    /**
     * Prefers a non-empty label and otherwise falls back to the category name or, for a group, to
     * its key. A group whose label is empty therefore shows its key.
     */
    public String getDisplayName() {
        if ( mCategory != null ) {
            return !TextUtils.isEmpty( mCategory.getLabel() ) ? mCategory.getLabel() : mCategory.getName();
        }
        return !TextUtils.isEmpty( mGroupInfo.getLabel() ) ? mGroupInfo.getLabel() : mGroupInfo.getKey();
    }
}
