/*
 * Page component for the scope bar tab row. It passes categories, headline and type through to the
 * wrapped ScopeBarModel and holds the selection state itself.
 */
package com.hm.cms.component.scopebar.model;

import com.hm.cms.component.CmsPageComponent;

import java.util.List;

public class ScopeBarTabRowViewModel implements CmsPageComponent {

	private ScopeBarModel mScopeBarModel;
	private int mSelectedTabIndex = 0;
	private int mPreviouslySelectedTabIndex;

	public ScopeBarTabRowViewModel(ScopeBarModel scopeBarModel) {
		mScopeBarModel = scopeBarModel;
	}

	public List<CategoryModel> getCategories() {
		return mScopeBarModel.getCategories();
	}

	public void setCategories(List<CategoryModel> categories) {
		mScopeBarModel.setCategories(categories);
	}

	@Override
    public CmsPageComponent.ViewComponentType getType() {
		return CmsPageComponent.ViewComponentType.ScopeBar;
	}

    public void setHeadline(String headline) {
        mScopeBarModel.setHeadline(headline);
    }

    public String getHeadline() {
        return mScopeBarModel.getHeadline();
    }
	
	public int getSelectedTabIndex() {
		return mSelectedTabIndex;
	}


	/**
	 * Moves the current index into the previous one before storing the new one, which lets
	 * ScopeBarListTransformer remove the old tab's teasers. For example, selecting 2 after 0
	 * leaves previous at 0 and current at 2.
	 */
	public void setSelectedTabIndex(int index) {
		mPreviouslySelectedTabIndex = mSelectedTabIndex;
		mSelectedTabIndex = index;
	}
	
	public void setType(String type) {
		mScopeBarModel.setType(type);
	}

	public int getPreviouslySelectedTabIndex() {
		return mPreviouslySelectedTabIndex;
	}

	@Override
	public boolean hasBottomDivider() {
		return false;
	}
}
