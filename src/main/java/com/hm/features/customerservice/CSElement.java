/*
 * A serializable tree node that holds one customer-service entry read from XML: its type, label,
 * name, code and link, plus its parent and children. The parser fills each node through the
 * setters, passes the enclosing node to the constructor and attaches finished nodes with addChild,
 * and the views read them afterwards. Link classification takes the host from the link and checks
 * whether it contains one of a fixed set of social-network names. getLink(Context) rewrites a
 * relative link into a webview URL and stores the result, so later getLink() calls return the
 * rewritten value.
 */
package com.hm.features.customerservice;

import android.content.Context;

import com.hm.utils.WebviewURLBuilder;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;

public class CSElement implements Serializable {

	/** Custom class to hold data from CS XML Parsers */

	private static final long serialVersionUID = -6417972416258517361L;
	/**
	 * These names are matched as substrings of the host, not as whole domains, so "vk" matches any
	 * host that contains those two letters.
	 */
	private static final String VKONTAKTE_LINK_NAME = "vk";
	private static final String GOOGLE_PLUS_LINK_NAME = "plus.google";
	private static final String TWITTER_LINK_NAME = "twitter";
	private static final String FACEBOOK_LINK_NAME = "facebook";
	private static final String YOUTUBE_LINK_NAME = "youtube";
	private static final String INSTAGRAM_LINK_NAME = "instagram";
	private static final String PINTEREST_LINK_NAME = "pinterest";
	private static final String LINKEDIN_LINK_NAME = "linkedin";
	private static final String WEIBO_LINK_NAME = "sina";
	private static final String YOUKU_LINK_NAME = "youku";

	/**
	 * Type codes that CSParser assigns from the "type" tag text. Text it does not recognise
	 * becomes -1, which matches none of these codes.
	 */
	public static final int TYPE_TABGROUP = 1;
	public static final int TYPE_LABELGROUP = 2;
	public static final int TYPE_LINK = 3;
	public static final int TYPE_ROOT = 4;

	private int mType;
	private String mLabel;
	private String mName;
	private String mCode;
	private String mLink;
	/**
	 * Stays null until the first addChild or setChildren call, so callers must check for null
	 * before they iterate.
	 */
	private ArrayList<CSElement> mChildren;
	private CSElement mParent;

	public CSElement(CSElement parent) {
		mParent = parent;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLink() {
		return mLink;
	}

	/**
	 * The host is null for a relative link such as "/help", because it has no authority part. When
	 * URI parsing throws, for example on a null link or a link with a space, the raw link is used
	 * instead, so the substring checks still run against the whole text.
	 */
	private String getHost() {
		String host = null;
		try {
			host = new URI(getLink()).getHost();
		} catch (Exception e) {
			host = getLink();
		}
		return host;
	}

	public boolean isFacebook () {
		String h = getHost();
		if (h != null)
			return h.contains(FACEBOOK_LINK_NAME);
		return false;
	}

	public boolean isTwitter () {
        String h = getHost();
        if (h != null)
            return h.contains(TWITTER_LINK_NAME);
        return false;

	}

	public boolean isGooglePlus () {
        String h = getHost();
        if (h != null)
            return h.contains(GOOGLE_PLUS_LINK_NAME);
        return false;

	}

	public boolean isVk () {
        String h = getHost();
        if (h != null)
            return h.contains(VKONTAKTE_LINK_NAME);
        return false;

	}

	public boolean isYoutube () {
        String h = getHost();
        if (h != null)
            return h.contains(YOUTUBE_LINK_NAME);
        return false;

	}

	public boolean isInstagram () {
		String h = getHost();
		if (h != null)
			return h.contains(INSTAGRAM_LINK_NAME);
		return false;

	}

	public boolean isPinterest () {
		String h = getHost();
		if (h != null)
			return h.contains(PINTEREST_LINK_NAME);
		return false;

	}

	public boolean isLinkedIn () {
		String h = getHost();
		if (h != null)
			return h.contains(LINKEDIN_LINK_NAME);
		return false;

	}

	public boolean isWeibo () {
		String h = getHost();
		if (h != null) {
			return h.contains(WEIBO_LINK_NAME);
		}
		return false;
	}

	public boolean isYouku () {
		String h = getHost();
		if (h != null) {
			return h.contains(YOUKU_LINK_NAME);
		}
		return false;
	}

	public String getLink(Context context) {
		// Expects a non-null link. Only internal links that start with "/" are rewritten, and the
		// built URL replaces the stored link.
		if (!isExternalLink() && getLink().startsWith("/")) {
			setLink(WebviewURLBuilder.buildWebviewUrl(context, getLink(), true));
		}
		return getLink();
	}
	
	/**
	 * True when any one of the host checks matches. The view passes its negation to Router as the
	 * internal-link flag.
	 */
	public boolean isExternalLink () {
		return (isFacebook() || isGooglePlus() || isInstagram() || isLinkedIn() || isPinterest() || isVk() || isWeibo()|| isTwitter() || isYouku()
				|| isYoutube());

	}
	public void setLink(String link) {
		this.mLink = link;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public ArrayList<CSElement> getChildren() {
		return mChildren;
	}

	public void setChildren(ArrayList<CSElement> mChildren) {
		this.mChildren = mChildren;
	}

	/**
	 * Creates the list lazily on the first child, which keeps getChildren() null for leaf nodes.
	 */
	public void addChild(CSElement child) {
		if (mChildren == null)
			mChildren = new ArrayList<CSElement>();
		mChildren.add(child);
	}

	public CSElement getParent() {
		return mParent;
	}

	public void setParent(CSElement mParent) {
		this.mParent = mParent;
	}

}
