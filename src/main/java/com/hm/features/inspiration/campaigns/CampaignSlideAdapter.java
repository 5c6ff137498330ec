/*
 * Shows a campaign slide's pages as a list with two pages per row, filling the two child views of
 * each row from the page array. getCount sizes the list by rounding the page count up to whole
 * rows, and getView gives each child the full array plus its own page index so a tap can open the
 * viewer there. enableItems lifts the shared touch lock that a page tap sets in
 * CampaignSlidePageView.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;

public class CampaignSlideAdapter extends BaseAdapter {
  private static final int COLUMN_COUNT = 2;
  
  private Context mContext;
  private CampaignSlide mSlide;
  private CampaignPage[] mPages;
  private String mCampaignName;
  private String mCampaignCode;
  
  public CampaignSlideAdapter(Context context, CampaignSlide slide, String campaignName, String campaignCode) {
    mContext = context;
    mSlide = slide;
    mPages = slide.getCampaignPages();
    mCampaignName = campaignName;
    mCampaignCode = campaignCode;
  }
  
  @Override
  public int getCount() {
    // Rows are the page count divided by two, rounded up: 5 pages give 2 full rows plus 1 for the
    // remainder, so 3 rows, and 0 pages give 0.
    int count = mPages.length / COLUMN_COUNT;
    
    if (mPages.length > 0) {
      count += mPages.length % COLUMN_COUNT > 0 ? 1 : 0;
    }
    
    return count; 
  }

  @Override
  public CampaignPage getItem(int position) {
    return mPages[position];
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row keeps its inflated layout, whose children 0 and 1 must be
    // CampaignSlidePageView instances for the casts below.
    ViewGroup row = (ViewGroup) convertView;
    
    if (row == null) {
      LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = (ViewGroup) li.inflate(R.layout.campaign_overview_list_item, parent, false);
    }

    // Row r holds pages 2r and 2r+1; with 5 pages, row 2 shows page 4 and hides its second child
    // because index 5 is past the end.
    if ((position * COLUMN_COUNT) < mPages.length) {
      CampaignSlidePageView slidePageView = (CampaignSlidePageView) row.getChildAt(0);
      slidePageView.setVisibility(View.VISIBLE);
      slidePageView.setCampaignPage(mPages, position * COLUMN_COUNT, mCampaignName, mSlide.getName(), mSlide.getShareLink(), mCampaignCode);
    }
    else {
      // INVISIBLE rather than GONE keeps the empty slot's space, so a lone last page stays in its
      // column; recycled rows also need this reset.
      row.getChildAt(0).setVisibility(View.INVISIBLE);
    }

    if ((position * COLUMN_COUNT + 1) < mPages.length) {
      CampaignSlidePageView slidePageView = (CampaignSlidePageView) row.getChildAt(1);
      slidePageView.setVisibility(View.VISIBLE);
      slidePageView.setCampaignPage(mPages, (position * COLUMN_COUNT) + 1, mCampaignName, mSlide.getName(), mSlide.getShareLink(), mCampaignCode);

    }
    else {
      row.getChildAt(1).setVisibility(View.INVISIBLE);
    }
    
    return row;
  }
  
  /**
   * Re-enables touch on the campaign slide page items.
   */
  public static void enableItems() {
    CampaignSlidePageView.enableTouch();
  }
}
