/*
 * Carries one product bubble of a slide: the article and product codes, its position, width and
 * content anchor, and the product and category id attached later by CampaignSlideInitializer. Only
 * bubbles whose article code matches a product stay on the slide, so a kept bubble has a non-null
 * product after that step.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.model;

import android.text.TextUtils;

import com.hm.features.store.products.Product;

import java.io.Serializable;

/**
 * POJO that contains all the information about the bubble from CampaignViewer that has to be
 * displayed
 */
public class CampaignViewerBubble implements Serializable {

    /**
     * Explicit Java serialization version id, so field changes don't alter it automatically.
     */
    private static final long serialVersionUID = 5815967574387264180L;
    /**
     * Reference of the product from {@link CampaignSlide}
     */
    private String mArticleCode;
    private String mProductCode;
    private double mY;
    private double mX;
    /**
     * Null until a product with the same article code is found; bubbles that stay unmatched are
     * removed rather than left with null.
     */
    private Product mProduct;
    private BubbleContentAnchor mBubbleContentAnchor;
    private String mCategoryId;
    private String mProductCampaignId;
    private int mWidth;

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        this.mProduct = product;
    }

    public double getX() {
        return mX;
    }

    public void setX(double x) {
        this.mX = x;
    }

    public double getY() {
        return mY;
    }

    public void setY(double y) {
        this.mY = y;
    }

    public String getArticleCode() {
        return mArticleCode;
    }

    public void setArticleCode(String articleCode) {
        mArticleCode = articleCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public BubbleContentAnchor getBubbleContentAnchor() {
        return mBubbleContentAnchor;
    }

    public void setBubbleContentAnchor(BubbleContentAnchor bubbleContentAnchor) {
        mBubbleContentAnchor = bubbleContentAnchor;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getProductCampaignId() {
        return mProductCampaignId;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns CA whenever a non-empty category id was attached, since TextUtils.isEmpty treats
     * both null and empty strings as missing; a campaign whose category id is null therefore
     * yields null here.
     */
    public String getWebShopOrigin() {
        return !TextUtils.isEmpty(mCategoryId) ? "CA" : null;
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }
}
