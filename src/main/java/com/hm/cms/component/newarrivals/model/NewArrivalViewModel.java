/*
 * Wraps a NewArrivalModel, adds the product loaded for it plus a promotion name and id, and
 * exposes them to CTA and promotion tracking. Model fields are read through the wrapped model,
 * while tracking values come from the product once setProduct has run and from the promotion
 * setters.
 */
package com.hm.cms.component.newarrivals.model;

import com.hm.cms.component.cta.CtaModel;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionAreaTrackable;

import java.util.Collections;
import java.util.List;

public class NewArrivalViewModel implements TrackableCtaModel, PromotionAreaTrackable {
	
	private NewArrivalModel mNewArrivalModel;
	private Product mProduct;
	private String mPromotionName;
	private String mPromotionId;
	
	public NewArrivalViewModel(NewArrivalModel newArrivalModel) {
		mNewArrivalModel = newArrivalModel;
	}

	public String getArticleCode() {
		return mNewArrivalModel.getArticleCode();
	}

	public String getCategory() {
		return mNewArrivalModel.getCategory();
	}

	public CtaModel getCtaModel() {
		return mNewArrivalModel.getCtaModel();
	}

	public Product getProduct() {
		return mProduct;
	}

	public void setProduct(Product product) {
		mProduct = product;
		// If the model's image type equals the product's secondary image type, the product's
		// thumbnail is switched to its secondary image; product must not be null here when an
		// image type is set, since it is dereferenced.
		String imageType = getImageType();
		if(imageType != null ){
			if(imageType.equals(mProduct.getSecondaryImageType())){
				mProduct.setThumbnailUrl(product.getSecondaryImageUrl());
			}
		}
	}
	
	public String getImageType() {
		return mNewArrivalModel.getImageType();
	}

	@Override
	public String getCountry() {
		return null;
	}
	
	@Override
	public String getTargetPageCategory() {
		return null;
	}

	@Override
	public String getTargetPageId() {
		// Null until setProduct has been called.
		return mProduct != null ? mProduct.getProductCode() : null;
	}

	/**
	 * Visibility always reports untracked, and the setter and reset keep no state.
	 */
	@Override
	public boolean isAreaVisibleTracked() {
		return false;
	}

	@Override
	public void setAreaVisibleTracked() {}

	@Override
	public void resetTrackable() {}

	@Override
	public List<String> getPromotionCreative() {
		// Empty list before a product is set, otherwise the product code as the single creative.
		return mProduct != null ? Collections.singletonList(mProduct.getProductCode()) : Collections.<String> emptyList();
	}

	@Override
	public List<String> getPromotionName() {
		// Always a one-element list, whose element is null if setPromotionName was never called;
		// getPromotionId behaves the same.
		return Collections.singletonList(mPromotionName);
	}

	@Override
	public List<String> getPromotionId() {
		return Collections.singletonList(mPromotionId);
	}

	public void setPromotionName(String promotionName) {
		mPromotionName = promotionName;
	}

	public void setPromotionId(String promotionId) {
		mPromotionId = promotionId;
	}
	
}
