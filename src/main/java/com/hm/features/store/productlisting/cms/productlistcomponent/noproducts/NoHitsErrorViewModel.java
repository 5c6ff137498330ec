/*
 * Adapts a ProductListModel into the component that NoHitsErrorView displays. It reports itself as
 * the NoHitsError component type, passes each text and category getter straight through to the
 * wrapped model, and asks for no bottom divider.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.noproducts;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.productlist.ProductListModel;

public class NoHitsErrorViewModel implements CmsPageComponent {

	/**
	 * Every getter reads from this field, so it must be non-null before any of them is called.
	 */
	ProductListModel mProductListModel;

	public NoHitsErrorViewModel(ProductListModel productListModel) {
		mProductListModel = productListModel;
	}

	@Override
	public ViewComponentType getType() {
		return ViewComponentType.NoHitsError;
	}

	public String getNewArrivalsCategory() {
		return mProductListModel.getNewArrivalsCategory();
	}

	public String getDepartmentCategory() {
		return mProductListModel.getDepartmentCategory();
	}

	public String getNoHitsMessage() {
		return mProductListModel.getNoHitsMessage();
	}

	public String getNoHitsHint() {
		return mProductListModel.getNoHitsHint();
	}

	public String getDepartmentLinkText() {
		return mProductListModel.getDepartmentLinkText();
	}

	public String getNewArrivalsLinkText() {
		return mProductListModel.getNewArrivalsLinkText();
	}

	@Override
	public boolean hasBottomDivider() {
		return false;
	}
}
