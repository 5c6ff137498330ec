/*
 * Collects CampaignHeader objects from the campaign index XML. startElement clears the
 * per-campaign fields at each campaign element and marks entry into an image element. endElement
 * stores text values into those fields and, at the end of a campaign element, turns them into a
 * header. getCampaignItems returns the collected headers once parsing is done.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;

import com.hm.app.Router;
import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Parses the index of campaigns.
 *
 */
public class CampaignHeaderParser extends BaseParser {

	private static final String TAG_CAMPAIGN 		= "interactiveContentListElement";
	private static final String TAG_CODE 			= "code";
	private static final String TAG_TITLE			= "text";
	private static final String TAG_IMAGE			= "image";
	private static final String TAG_IMAGE_URL		= "url";
	private static final String TAG_LINK			= "link";
	private static final String TAG_INSPIRATIONAL_TEXT = "inspirationalText";

	private ArrayList<CampaignHeader> mItems;

	private String mItemName;
	private String mItemImageUrl;
	private String mCode;
	private String mInfo;
	private String mExternalUrl;
	private String mInternalLink;
	private String mShareUrl;
	private Context mContext;

	/**
	 * This is true between the start and end of an image element. Because of it, a "code" element
	 * inside an image does not overwrite the campaign code.
	 */
	private boolean mIsInImageTag;

	public CampaignHeaderParser(Context context){
		super();
		mContext = context;
		mItems = new ArrayList<CampaignHeader>();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		if(TAG_IMAGE.equals(localName)) {
			mIsInImageTag = true;
		}else if (TAG_CAMPAIGN.equals(localName)) {
			// Clearing the fields stops values from the previous campaign from leaking into one
			// that omits them.
			mItemName = null;
			mItemImageUrl = null;
			mCode = null;
			mInfo = null;
			mExternalUrl = null;
			mInternalLink = null;
			mShareUrl = null;
		}
	}

	@Override
	public void endElement(String localName, String value) throws SAXException {
		if (TAG_CAMPAIGN.equals(localName)) {
			mItems.add(new CampaignHeader(mItemName, mItemImageUrl, mCode, mInfo, mExternalUrl, mShareUrl, mInternalLink));
		} else if (TAG_CODE.equals(localName) && !mIsInImageTag) {
			mCode = value;
		} else if (TAG_TITLE.equals(localName)){
			// The title is upper-cased using the device's default locale.
			mItemName = value.toUpperCase(Locale.getDefault());
		} else if (TAG_IMAGE_URL.equals(localName)){
			mItemImageUrl = value;
		} else if(TAG_IMAGE.equals(localName)) {
			mIsInImageTag = false;
		} else if(TAG_LINK.equals(localName)) {
			// Each link is sorted into one field. A value starting with "http" (which also covers
			// "https") is external. Otherwise, a value Router accepts is internal. Anything else
			// becomes the share url. A later link of the same kind overwrites an earlier one.
			if(value != null) {
				if(value.startsWith("http")) {
					mExternalUrl = value;
				} else if(Router.isValidLink(mContext, value)) {
					mInternalLink = value;
				} else {
					mShareUrl = value;
				}	
			}
		} else if (TAG_INSPIRATIONAL_TEXT.equals(localName)) {
			mInfo = value;
		}
	}

	@Override
	public void endDocument() {
		// Nothing to do here
	}

	public CampaignHeader[] getCampaignItems(){
		// The array is sized to the list, so with no campaigns it is empty, never null.
		return mItems.toArray(new CampaignHeader[mItems.size()]);
	}

}
