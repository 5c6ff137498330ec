/*
 * Holds the data that one campaign drawer item shows through plain getters and setters: the
 * product image url and type, the current and old price strings, a multi-price flag and the
 * product itself.
 */
package com.hm.features.inspiration.campaigns.viewer.viewmodel;

import com.hm.features.store.products.Product;

import java.io.Serializable;

/**
 * Serializable, so it can be saved or passed whole; serializing succeeds only if the Product it
 * holds is serializable as well.
 */
public class CampaignDrawerItemViewModel implements Serializable {

    private String mImageUrl;
    private String mImageType;
    /**
     * Prices are kept as ready-to-show strings; nothing here parses or compares them.
     */
    private String mPrice;
    private String mOldPrice;
    private boolean mMultiPrice;

    private Product mProduct;

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageType(String imageType) {
        mImageType = imageType;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    public void setOldPrice(String price) {
        mOldPrice = price;
    }

    public void setMultiPrice(boolean multiPrice) {
        mMultiPrice = multiPrice;
    }

    public boolean isMultiPrice() {
        return mMultiPrice;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public Product getProduct() {
        return mProduct;
    }
}
