/*
 * Mutable, serializable holder for one entry in a campaign's product drawer: image URL and type,
 * current and old price strings, a multi-price flag and the Product behind the entry. Fields start
 * null or false, are filled only through the setters, and nothing here checks or formats them.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.viewmodel;

import com.hm.features.store.products.Product;

import java.io.Serializable;

public class CampaignDrawerItemViewModel implements Serializable {

    private String mImageUrl;

    private String mImageType;

    private String mPrice;

    private String mOldPrice;

    private boolean mMultiPrice;

    /**
     * Serializing an instance also serializes this product, so the object set here must itself be
     * serializable for that to succeed.
     */
    private Product mProduct;

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setImageType(String imageType) {
        mImageType = imageType;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    public void setOldPrice(String oldPrice) {
        mOldPrice = oldPrice;
    }

    public boolean isMultiPrice() {
        return mMultiPrice;
    }

    public void setMultiPrice(boolean multiPrice) {
        mMultiPrice = multiPrice;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

}
