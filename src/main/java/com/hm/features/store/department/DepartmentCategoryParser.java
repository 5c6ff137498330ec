/*
 * Builds Department objects from a SAX-style XML stream of product types. startDocument resets the
 * result list. startElement opens a new item on each productTypes or productType tag and marks
 * entry into a parent block. endElement copies child text into the open item and stores the item
 * when its own tag closes. Image paths become thumbnail URLs sized from dimension resources.
 */
package com.hm.features.store.department;

import android.content.Context;

import com.hm.R;
import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parser for retrieving department categories. 
 */
public class DepartmentCategoryParser extends BaseParser {
	
	// Contexts and variables
	private Context mContext;
	private int mThumbWidth;
	private int mThumbHeight;
	/**
	 * True between the opening and closing parent tags; child values there are skipped so they
	 * don't overwrite the current item.
	 */
	private boolean mParentTag = false;
	
	// XML-tags
	private static final String TAG_PRODUCT_TYPES = "productTypes";
	private static final String TAG_PRODUCT_TYPE = "productType";
	private static final String TAG_PARENT = "parent";
	private static final String TAG_CODE = "code";	
	private static final String TAG_NAME = "name";
	private static final String TAG_LOCALIZED_NAME = "localizedName";
	private static final String TAG_IMAGE_URL = "image";
	private static final String TAG_HAS_SUBTYPES = "hasSubtypes";
	private static final String TAG_DIM_ID = "dimId";
	
	
	// Data variables
	private ArrayList<Department> mItems;
	/**
	 * Item being filled; null outside any product type, so text of elements outside one is
	 * ignored.
	 */
	private Department mCurrentItem;

	
	/**
	 * Constructor
	 * @param context
	 */
	public DepartmentCategoryParser(Context context) {
		mContext = context;
        mThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.departments_thumb_height);
        mThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.departments_thumb_width);
	}


	@Override
	public void startDocument() {
		super.startDocument();
		mItems = new ArrayList<Department>();
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		if (TAG_PRODUCT_TYPES.equals(localName) || TAG_PRODUCT_TYPE.equals(localName)) {
			// An inner productType tag replaces a Department already opened by an enclosing
			// productTypes tag.
			mCurrentItem = new Department();
		} else if (TAG_PARENT.equals(localName)) {
			mParentTag = true;
		}
	}


	@Override
	public void endDocument() {
	}


	/**
	 * Internal method for creating URL for thumb image.
	 * 
	 * @param baseUrl
	 * @return Correctly formed URL path
	 */
	private String buildThumbUrl(String baseUrl) {
		// Joins the http prefix resource, the path, a size tag formatted with the thumbnail width
		// and height, and a chain suffix, then turns each space into '+', so a path "a b.jpg"
		// becomes "a+b.jpg".
		String url = mContext.getString(R.string.http) + baseUrl + mContext.getString(R.string.lp_size_tag, mThumbWidth, mThumbHeight) + mContext.getString(R.string.lp_thumb_chain);
		return url.replace(" ", "+");
	}

	
	@Override
	public void endElement(String localName, String text) {
		if (mCurrentItem != null) {
			if (mParentTag) {
				if (TAG_PARENT.equals(localName)) {
					mParentTag = false;
				}
			} else if (TAG_PRODUCT_TYPES.equals(localName) || TAG_PRODUCT_TYPE.equals(localName)) {
				mItems.add(mCurrentItem);
				mCurrentItem = null;
			} else if (TAG_CODE.equals(localName)) {
				mCurrentItem.setCode(text);
			} else if (TAG_NAME.equals(localName)) {
				mCurrentItem.setName(text);
			} else if (TAG_LOCALIZED_NAME.equals(localName)) {
				mCurrentItem.setTrackingName(text);
			} else if (TAG_IMAGE_URL.equals(localName)) {
				mCurrentItem.setImageUrl(buildThumbUrl(text));
			} else if (TAG_HAS_SUBTYPES.equals(localName)) {
				// parseBoolean gives true only for "true" in any letter case; any other text
				// leaves the flag false.
				mCurrentItem.setHasSubtypes(Boolean.parseBoolean(text));
			} else if (TAG_DIM_ID.equals(localName)) {
				mCurrentItem.setDimId(text);
			} 	
		}
	}
	
	
	/**
	 * Returns an array of Departments parsed from a feed.
	 * 
	 * @return The parsed items in an array or null if nothing was parsed.
	 */
	public Department[] getParsedItems() {
		// Null only if no document was started; a document with no items gives an empty array.
		return mItems != null ? mItems.toArray(new Department[mItems.size()]) : null; 
	}
	
}
