package com.hm.features.inspiration.campaigns;

/**
 * Immutable once built. Any field may be null when the feed leaves out the matching element.
 */
public class CampaignHeader {

	private String mName;
	private String mImageUrl;
	private String mCode;
	private String mInfo;
	private String mExternalUrl;
	private String mShareUrl;
	private String mInternalLink;
	
	/**
	 * Argument order differs from the parser's field order (shareUrl comes before internalLink),
	 * so keep callers in step when changing it.
	 */
	public CampaignHeader(String name, String imageUrl, String code, String info, String externalUrl, String shareUrl, String internalLink) {
		super();
		
		mName = name;
		mImageUrl = imageUrl;
		mCode = code;
		mInfo = info;
		mExternalUrl = externalUrl;
		mShareUrl = shareUrl;
		mInternalLink = internalLink;
	}
	
	/**
	 * @return unique campaign code
	 */
	public String getCode() {
		return mCode;
	}
	
	/**
	 * @return the url to the campaign header image
	 */
	public String getImageUrl() {
		return mImageUrl;
	}
	
	/**
	 * @return name of campaign to be shown to user
	 */
	public String getTitle() {
		return mName;
	}
	
	/**
	 * @return inspirational text to be shown to the user
	 */
	public String getInfo() {
		return mInfo;
	}

	/**
	 * @return optional url to external source
	 */
	public String getExternalUrl() {
		return mExternalUrl;
	}
	
	/**
	 * @return optional internal link for the slide. Use the Router to navigate
	 */
	public String getInternalLink() {
		return mInternalLink;
	}
	
	/**
	 * @return optional link for sharing
	 */
	public String getShareUrl() {
		return mShareUrl;
	}
}
