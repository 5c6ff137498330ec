/*
 * Wraps one SingleNewArrivalModel, forwarding its getters, and adds the fetched Product plus the
 * promotion name and id copied from the parent component. It serves both CTA tracking and
 * promotion impression tracking; values taken from the product are null or empty until setProduct
 * runs. Area visibility is not kept per item: the flag always reads false and its setter and reset
 * do nothing.
 */
package com.hm.cms.component.newarrivals.model;

import android.text.TextUtils;

import com.hm.cms.component.cta.CtaModel;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;

import java.util.Collections;
import java.util.List;

public class SingleNewArrivalViewModel implements TrackableCtaModel, PromotionImpAreaTrackable {

    private SingleNewArrivalModel mSingleNewArrivalModel;
    /**
     * Null until the parent's setProducts calls setProduct.
     */
    private Product mProduct;
    private String mPromotionName;
    private String mPromotionId;

    public SingleNewArrivalViewModel(SingleNewArrivalModel singleNewArrivalModel) {
        this.mSingleNewArrivalModel = singleNewArrivalModel;
    }

    public String getArticleCode() {
        return mSingleNewArrivalModel.getArticleCode();
    }

    public String getDepartment() {
        return mSingleNewArrivalModel.getDepartment();
    }

    public String getCategory() {
        return mSingleNewArrivalModel.getCategory();
    }

    public String getGender() {
        return mSingleNewArrivalModel.getGender();
    }

    public String getProductType() {
       return mSingleNewArrivalModel.getProductType();
    }

    public String getConcept() {
        return mSingleNewArrivalModel.getConcept();
    }

    public String getAgeGroup() {
        return mSingleNewArrivalModel.getAgeGroup();
    }

    public String getContext() {
        return mSingleNewArrivalModel.getContext();
    }

    public CtaModel getCtaModel() {
        return mSingleNewArrivalModel.getCtaModel();
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Product must be non-null, since every branch dereferences it, and the chosen thumbnail is
     * written into the passed Product itself. The secondary image is used only when imageType
     * equals the product's secondary image type and the secondary URL is non-empty; every other
     * case, including a null imageType, takes the primary URL. Example: imageType "X", secondary
     * type "X" and an empty secondary URL give the primary URL.
     */
    public void setProduct(Product product) {
        mProduct = product;

        String imageTypes = getImageType();
        if (imageTypes != null) {
            if (imageTypes.equals(mProduct.getSecondaryImageType()) && !TextUtils.isEmpty(product.getSecondaryImageUrl())) {
                mProduct.setThumbnailUrl(product.getSecondaryImageUrl());
            } else {
                mProduct.setThumbnailUrl(product.getPrimaryImageUrl());
            }
        } else {
            mProduct.setThumbnailUrl(product.getPrimaryImageUrl());
        }
    }

    public String getImageType() {
        return mSingleNewArrivalModel.getImageType();
    }

    @Override
    public String getTargetPageId() {
        // Null until a product is attached.
        return (mProduct != null) ? mProduct.getProductCode() : null;
    }

    @Override
    public String getTargetPageCategory() {
        return null;
    }

    @Override
    public List<String> getPromotionCreative() {
        // A single product code once a product is attached, otherwise an empty list.
        return (mProduct != null) ?
                Collections.singletonList(mProduct.getProductCode()) : Collections.<String>emptyList();
    }

    @Override
    public String getPromotionName() {
        return mPromotionName;
    }

    public void setPromotionName(String promotionName) {
        mPromotionName = promotionName;
    }

    @Override
    public String getPromotionId() {
        return mPromotionId;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public List<String> getImpNames() {
        // A single product name once a product is attached, otherwise an empty list.
        return (mProduct != null) ?
                Collections.singletonList(mProduct.getName()) : Collections.<String>emptyList();
    }

    @Override
    public boolean isAreaVisibleTracked() {
        return false;
    }

    @Override
    public void setAreaVisibleTracked() {

    }

    @Override
    public void resetTrackable() {

    }

    public void setPromotionId(String promotionId) {
        mPromotionId = promotionId;
    }
}
