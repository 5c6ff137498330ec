/*
 * Builds a list of related products and a title from a SAX-style XML stream. startDocument resets
 * the list, and each opening product element starts a fresh RelatedProduct. Closing child elements
 * fill that product's fields, and the closing product element appends it. Callers read getTitle
 * and getRelatedProducts once parsing ends.
 */
package com.hm.merch.related;

import android.content.Context;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class RelatedProductParser extends BaseParser {

	private RelatedProduct mCurrentProduct;
	private ArrayList<RelatedProduct> mRelatedProducts;
	private String mTitle;
	private final Context mContext;
	/**
	 * Thumbnail width and height are read once here from dimension resources and reused for every
	 * image URL the parser builds.
	 */
	private final int mThumbWidth;
	private final int mThumbHeight;
	
	private static final String TITLE = "recommendedProductsTitle";
	private static final String PRODUCT = "product";
	private static final String NAME = "name";
	private static final String PRODUCT_CODE = "productCode";
	private static final String ARTICLE_CODE = "articleCode";
	private static final String IMAGE_URL = "image";
	private static final String IMAGE_TYPE = "imageType";
	private static final String PRICE = "price";
	private static final String OLD_PRICE = "oldPrice";
	private static final String MULTIPRICE = "multiPrice";
	private static final String ESALES_TICKET = "eSalesTicket";
	
	public RelatedProductParser(Context context) {
		mContext = context;
		mThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.product_listing_thumb_width);
		mThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.product_listing_thumb_height);
	}
	
	@Override
	public void startDocument() {
		// Starting a document replaces the list, so products from an earlier parse are not mixed
		// into this one; before any parse the getter returns null.
		mRelatedProducts = new ArrayList<RelatedProduct>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (PRODUCT.equals(localName)) {
			mCurrentProduct = new RelatedProduct();
		}
	}

	@Override
	public void endElement(String localName, String text) {
		if (TITLE.equals(localName)) {
			mTitle = text;
		} else if (PRODUCT.equals(localName)) {
			// The product is added when its closing tag arrives, so every field element nested
			// inside it has already been applied.
			mRelatedProducts.add(mCurrentProduct);
		} else if (NAME.equals(localName)) {
			mCurrentProduct.setName(text);
		} else if (PRODUCT_CODE.equals(localName)) {
			mCurrentProduct.setProductCode(text);
		} else if (ARTICLE_CODE.equals(localName)) {
			mCurrentProduct.setArticleCode(text);
		} else if (IMAGE_URL.equals(localName)) {
			// The raw image value is turned into a full URL sized to the product listing thumbnail
			// dimensions.
			mCurrentProduct.setImageUrl(Product.createImageUrl(text, mContext, mThumbWidth, mThumbHeight));
		} else if (IMAGE_TYPE.equals(localName)) {
			mCurrentProduct.setImageType(text);
		} else if (PRICE.equals(localName)) {
			mCurrentProduct.setPrice(text);
		} else if (OLD_PRICE.equals(localName)) {
			mCurrentProduct.setOldPrice(text);
		} else if (MULTIPRICE.equals(localName)) {
			// Boolean.parseBoolean gives true only for the text "true" in any letter case; any
			// other text, including null, gives false.
			mCurrentProduct.setMultiPrice(Boolean.parseBoolean(text));
		} else if (ESALES_TICKET.equals(localName)) {
			mCurrentProduct.setESalesTicket(text);
		} 
	}

	@Override
	public void endDocument() {

	}

	public String getTitle() {
		return mTitle;
	}

	public ArrayList<RelatedProduct> getRelatedProducts() {
		return mRelatedProducts;
	}

}
