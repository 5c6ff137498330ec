/*
 * A serializable holder for one campaign page, which lets page arrays travel as an intent extra.
 * It holds the page and slide ids, the background image and thumbnail URLs, orientation,
 * inspirational text, campaign type and id, and the page's articles. The parser fills it.
 */
package com.hm.features.inspiration.campaigns;

import java.io.Serializable;
import java.util.ArrayList;

public class CampaignPage implements Serializable
{
	private String mId;
	private String mSlideId;
	private String mImageUrl;
	private String mThumbnailUrl;
	private boolean mLandscape;
	private String mInspirationalText;
	private String mCampaignType;
	private String mCampaignId;
	/**
	 * Created in the constructor, so it is never null; getArticles hands out this same list, so
	 * changes made through it affect the page.
	 */
	private ArrayList<CampaignArticle> mArticles;

	/**
	 * Campaign page constructor.
	 */
	public CampaignPage()
	{
		//Initialize variables
		mArticles = new ArrayList<CampaignArticle>();
	}
	
	/**
	 * Protected setters are for package code such as the parser; the id is matched against a
	 * slide's page ids when the page is placed.
	 */
	protected void setId(String id)
	{
		mId = id;
	}

	public String getId()
	{
		return mId;
	}

	/**
	 * The slide id decides which CampaignSlide the parser adds this page to.
	 */
	protected void setSlideId(String slideId)
	{
		mSlideId = slideId;
	}

	public String getSlideId()
	{
		return mSlideId;
	}
	
	public void setImageUrl(String imageUrl)
	{
		mImageUrl = imageUrl;
	}
	
	public String getImageUrl()
	{
		return mImageUrl;
	}
	
	public void setThumbnailUrl(String thumbUrl)
	{
	   mThumbnailUrl = thumbUrl;
	}
	
	public String getThumbnailUrl()
	{
	   return mThumbnailUrl;
	}
	
	public void addArticle(CampaignArticle article)
	{
		mArticles.add(article);
	}
	
	public ArrayList<CampaignArticle> getArticles()
	{
		return mArticles;
	}

	
	public void setLandscape(boolean landscape)
	{
		mLandscape = landscape;
	}
	
	public boolean isLandscape()
	{
		return mLandscape;
	}

	public void setInspirationalText(String inspirationalText) 
	{
		mInspirationalText = inspirationalText;
	}
	public String getInspirationalText()
	{
		return mInspirationalText;
	}
	
	public void setCampaignType(String type)
	{
	  mCampaignType = type;
	}
	
	public String getCampaignType()
	{
	  return mCampaignType;
	}
	
	public void setCampaignId(String id)
	{
	  mCampaignId = id;
	}
	
	public String getCampaignId()
	{
	  return mCampaignId;
	}
}
