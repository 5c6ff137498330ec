/*
 * A serializable holder of one merchandise article's display fields, filled through setters and
 * read through getters. convertToProduct turns it into a Product, passing the product code,
 * article code, description, image URL, price and old price; the name, image type and multi-price
 * flag are not carried over.
 */
package com.hm.merch;

import com.hm.features.store.products.Product;

import java.io.Serializable;

public class MerchArticle implements Serializable {
	
	/**
	 * Fixed so that serialized instances keep matching this class after compatible changes;
	 * changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = -2496474558847810101L;
	
	protected String mName;
	protected String mProductCode;
	protected String mArticleCode;
	protected String mDescription;
	protected String mImageUrl;
	protected String mImageType;
	protected String mPrice;
	protected String mOldPrice;
	protected boolean mMultiPrice;
	
	public void setName(String name) {
		mName = name;
	}
	public String getName() {
		return mName;
	}
	public void setProductCode(String productCode) {
		mProductCode = productCode;
	}
	public String getProductCode() {
		return mProductCode;
	}
	public void setArticleCode(String articleCode) {
		mArticleCode = articleCode;
	}
	public String getArticleCode() {
		return mArticleCode;
	}
	public void setDescription(String description) {
		mDescription = description;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public String getImageType() {
		return mImageType;
	}
	public void setImageType(String mImageType) {
		this.mImageType = mImageType;
	}
	public void setPrice(String price) {
		mPrice = price;
	}
	public String getPrice() {
		return mPrice;
	}
	public String getOldPrice(){
		return mOldPrice;
	}
	
	public void setOldPrice(String price){
		mOldPrice = price;
	}
	
	public boolean isMultiPrice() {
		return mMultiPrice;
	}
	public void setMultiPrice(boolean price) {
		mMultiPrice = price;
	}
	/**
	 * Passes the fixed arguments false, false and null to Product for every article, whatever the
	 * article's own fields hold.
	 */
	public Product convertToProduct() {
		return new Product(mProductCode, mArticleCode, mDescription, mImageUrl, mPrice, mOldPrice, false, false, null);
	}
}
