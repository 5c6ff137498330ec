/*
 * Holds a slideshow's ordered page ids and a parallel page array that fills in as parsed pages
 * arrive.
 */
package com.hm.features.inspiration.campaigns;

public class CampaignSlide
{
	private String mId;
	private String mName;
	private String[] mPageIds;
	private CampaignPage[] mPages;
  private String mShareLink;

	public CampaignSlide(String pId, String pName, String[] pPageIds)
	{
		mId = pId;
		mName = pName;
		mPageIds = pPageIds;

		// Same length as the id list; each slot stays null until a page with that id is added.
		mPages = new CampaignPage[mPageIds.length];
	}

	/**
	 * Stores the page at the index of the first equal id and returns true; returns false and
	 * stores nothing if the id is not listed, and a repeated id replaces the earlier page.
	 */
	public boolean addCampaignPage(CampaignPage pPage)
	{
		boolean result = false;

		for(int i = 0; i < mPageIds.length; i++)
		{
			if(mPageIds[i].equals(pPage.getId()))
			{
				mPages[i] = pPage;
				result = true;
				break;
			}
		}

		return result;
	}

	public String getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public CampaignPage[] getCampaignPages()
	{
		return mPages;
	}
	
	public void setShareLink(String pShareLink)
    {
      mShareLink = pShareLink;
    }
	
	public String getShareLink()
	{
	  return mShareLink;
	}
}
