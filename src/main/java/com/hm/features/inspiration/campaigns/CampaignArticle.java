/*
 * Holds one campaign article: its product and article codes, description, image url and type,
 * price text, a multi-price flag and a list of bubbles. The class implements Serializable, and
 * convertToProduct builds a Product from it.
 */
package com.hm.features.inspiration.campaigns;

import com.hm.features.store.products.Product;

import java.io.Serializable;
import java.util.ArrayList;

public class CampaignArticle implements Serializable {
	
	private String mProductCode;
	private String mArticleCode;
	private String mDescription;
	private String mImageUrl;
	private String mImageType;
	private String mPrice;
	private boolean mMultiPrice;

	/**
	 * Created empty in the constructor, so getBubbles never returns null. addBubble appends in
	 * call order and keeps duplicates. getBubbles hands out this same list, so callers' changes
	 * show up in this article.
	 */
	private ArrayList<CampaignArticleBubble> mBubble;
	
	public CampaignArticle() {
		super();
		mBubble = new ArrayList<CampaignArticleBubble>();
	}
	
	public void setProductCode(String code) {
		mProductCode = code;
	}
	
	public String getProductCode() {
		return mProductCode;
	}
	
	public void setArticleCode(String code) {
		mArticleCode = code;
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
	
	public void setImageUrl(String url) {
		mImageUrl = url;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageType(String type) {
		mImageType = type;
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
	
	public void setMultiPrice(boolean multiprice) {
		mMultiPrice = multiprice;
	}
	
	public boolean getMultiprice() {
		return mMultiPrice;
	}

	public void addBubble(CampaignArticleBubble bubble) {
		mBubble.add(bubble);
	}
	
	public ArrayList<CampaignArticleBubble> getBubbles() {
		return mBubble;
	}

	/**
	 * Creates a product item that can link into the product detail page from this article
	 */
	public Product convertToProduct() {
		// Arguments are positional. Image type, the multi-price flag and the bubbles are not
		// passed on, and the last four arguments are fixed null/false values.
		return new Product(
				mProductCode,
				mArticleCode,
				mDescription,
				mImageUrl,
				mPrice,
				null,
				false,
				false,
				null);
	}
}
