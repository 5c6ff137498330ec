/*
 * Feeds the grid one CampaignOverviewItem per page of a single slide. getView reuses convertView
 * when one is given, and passes the whole page array, the position, and the campaign and slide
 * details to the item.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;

/**
 * 
 * Adapter that supplies the grid with pages
 *
 */
public class CampaignOverviewAdapter extends BaseAdapter {
	
	private Context mContext;
	private CampaignPage[] mPages;
	private CampaignSlide mSlide;
	private String mCampaignName;
	private String mCampaignCode;

	public CampaignOverviewAdapter(Context context, CampaignSlide slide, String campaignName, String campaignCode) {
		super();
		
		mContext = context;
		mSlide = slide;
		mPages = slide.getCampaignPages();
		mCampaignName = campaignName;
		mCampaignCode = campaignCode;
	}

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public CampaignPage getItem(int position) {
		return mPages[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflated layout's root must be a CampaignOverviewItem for the cast below to succeed.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			convertView = inflater.inflate(R.layout.campaign_overview_item, parent, false);
		}
		
		((CampaignOverviewItem)convertView).setCampaignPage(mPages, position, mCampaignName, mSlide.getName(), mSlide.getShareLink(), mCampaignCode);

		return convertView;
	}
	
	/**
	 * This is static, so it goes through CampaignOverviewItem.enableTouch rather than through any
	 * one adapter.
	 */
	public static void enableItems() {
		CampaignOverviewItem.enableTouch();
	}
}
