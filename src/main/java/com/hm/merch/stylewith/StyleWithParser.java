/*
 * Parses style-with XML into groups of articles keyed by media code, plus a title and a source. A
 * styleWithElement opens a group, and each product inside it becomes a StyleWithArticle filled
 * from closing child tags. Closing tags then add the product to its group and the group to the
 * list. Image URLs are built at a size picked by a property flag.
 */
package com.hm.merch.stylewith;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.store.products.Product;
import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parses out the 'Style With' article information into {@link StyleWithArticle} instances.
 * 
 */
public class StyleWithParser extends BaseParser {
	
	// Source of the items (PRA9 or style with)
	private StyleWithSource mSource;
	
	// Style with title
	private String mTitle;	
	/**
	 * Holds one entry per styleWithElement, in document order, and is replaced on each
	 * startDocument.
	 */
	private ArrayList<StyleWithGroup> mStyleWithGroup;
	private Context mContext;
	private StyleWithGroup mCurrentStyleWithGroup;
	private StyleWithArticle mCurrentProduct;

	// xml string constants
	private static final String PRODUCT = "product";
	private static final String STYLE_WITH = "styleWithElement";
	private static final String NAME = "name";
	private static final String PRODUCT_CODE = "productCode";
	private static final String ARTICLE_CODE = "articleCode";
	private static final String IMAGE_URL = "image";
	private static final String IMAGE_TYPE = "imageType";
	private static final String PRICE = "price";
	private static final String OLD_PRICE = "oldPrice";
	private static final String MULTIPRICE = "multiPrice";
	private static final String MEDIA_CODE = "mediaCode";
	private static final String TITLE = "styleWithTitle";
	private static final String STYLE_WITH_SOURCE = "styleWithSource";
	private static final String STYLE_WITH_SOURCE_PRA_9 = "PRA_9";

	
	public enum StyleWithSource {
		PRA9,
		STYLE_WITH
	}
	
	public StyleWithParser(Context context) {
		mContext = context;
	}

	@Override
	public void startDocument() {
		mStyleWithGroup = new ArrayList<StyleWithGroup>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (STYLE_WITH.equals(localName)) {
			mCurrentStyleWithGroup = new StyleWithGroup();
		} else if (PRODUCT.equals(localName)) {
			mCurrentProduct = new StyleWithArticle();
		}
	}

	@Override
	public void endElement(String localName, String text) {
		if (MEDIA_CODE.equals(localName)) {
			// The media code is stored on the group open at that moment, whatever its position
			// among the group's products.
			mCurrentStyleWithGroup.setMediaCode(text);
		} else if (PRODUCT.equals(localName)) {
			// A product is added when it closes, after all of its fields have been set.
			mCurrentStyleWithGroup.addArticle(mCurrentProduct);
		} else if (STYLE_WITH.equals(localName)) {
			mStyleWithGroup.add(mCurrentStyleWithGroup);
		} else if (NAME.equals(localName)) {
			mCurrentProduct.setName(text);
		} else if (PRODUCT_CODE.equals(localName)) {
			mCurrentProduct.setProductCode(text);
		} else if (ARTICLE_CODE.equals(localName)) {
			mCurrentProduct.setArticleCode(text);
		} else if (IMAGE_URL.equals(localName)) {
			mCurrentProduct.setImageUrl(createImageUrl(text));
		} else if (IMAGE_TYPE.equals(localName)) {
			mCurrentProduct.setImageType(text);
		} else if (PRICE.equals(localName)) {
			mCurrentProduct.setPrice(text);
		} else if (OLD_PRICE.equals(localName)) {
			mCurrentProduct.setOldPrice(text);
		} else if (MULTIPRICE.equals(localName)) {
			mCurrentProduct.setMultiPrice(Boolean.parseBoolean(text));
		} else if (TITLE.equals(localName)) {
			mTitle = text;
		} else if (STYLE_WITH_SOURCE.equals(localName)) {
			// Only the exact text "PRA_9" selects PRA9; any other value selects STYLE_WITH, and
			// with no such element the source stays null.
			if (STYLE_WITH_SOURCE_PRA_9.equals(text)) {
				mSource = StyleWithSource.PRA9;
			} else {
				mSource = StyleWithSource.STYLE_WITH;
			}
		}
	}

	@Override
	public void endDocument() {

	}
	
	/**
	 * Returns null for null or empty input; otherwise the thumbnail size depends on the property
	 * flag, read on every call, and the URL is built from the raw value.
	 */
	protected String createImageUrl(String imageString) {
		
		String imageUrl = null;
		 
		if (imageString != null && imageString.length() != 0) {
			int thumbWidth;
			int thumbHeight;
			// The flag counts as true only for the text "true" in any letter case.
			if(Boolean.parseBoolean(HMProperties.getProperty(mContext, mContext.getString(R.string.property_pra1_enabled)))){
				thumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.pra_image_width);
				thumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pra_image_height);
						
			} else {
				thumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.campaign_details_featured_product_width);
				thumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.campaign_details_featured_product_height);
			}

			 imageUrl = Product.createImageUrl(imageString, mContext, thumbWidth, thumbHeight);
		}
		return imageUrl;
		
	}
	
	/**
	 * Null before any document has started; empty if the document held no styleWithElement.
	 */
	public ArrayList<StyleWithGroup> getStyleWithGroups() {
		return mStyleWithGroup;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public StyleWithParser.StyleWithSource getStyleWithSource() {
		return mSource;
	}
}
