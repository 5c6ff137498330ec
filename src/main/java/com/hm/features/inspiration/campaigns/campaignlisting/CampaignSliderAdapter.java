/*
 * Pager adapter that builds a CampaignHeaderView for each position from the list given to
 * setCampaignHeaderItems and reports single taps to the listener with that position. Touches go
 * through a gesture detector, so only a tap counts as a click, while a scroll or long press clears
 * the view's pressed state. Until a list is set the count is zero, so no page is built.
 */
package com.hm.features.inspiration.campaigns.campaignlisting;

import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hm.R;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.features.inspiration.campaigns.campaignlisting.view.CampaignHeaderView;

import java.util.List;

/**
 * Adapter for the campaign header slider. Handles a list of campaign headers and displays these on {@link CampaignHeaderView}s which can be clicked.
 */
public class CampaignSliderAdapter extends PagerAdapter {

    private CampaignSliderListener mListener;

    private List<CampaignHeader> mCampaignHeaderItems;

    public CampaignSliderAdapter(CampaignSliderListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Zero before any list is set, which keeps the pager from asking for pages the fragment
        // has not loaded.
        return mCampaignHeaderItems == null ? 0 : mCampaignHeaderItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching, then added to the container below, since the adapter itself
        // must add each page it creates.
        final CampaignHeaderView itemView = (CampaignHeaderView)LayoutInflater.from(container.getContext()).inflate(R.layout.campaign_header_view,
                container, false);
        itemView.setCampaignHeader(mCampaignHeaderItems.get(position));

        // A detector is built per page and keeps that page's position and view.
        final GestureDetector detector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without a listener the tap is not consumed and nothing opens.
                if (null != mListener) {
                    mListener.onCampaignSlideClicked(position);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A swipe between pages clears the pressed highlight so the page does not stay
                // highlighted while it moves.
                if (itemView.isPressed()) {
                    itemView.setPressed(false);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (itemView.isPressed()) {
                    itemView.setPressed(false);
                }
            }

        });

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns false, the view's own touch handling still runs, which
                // is what sets the pressed state that the callbacks above clear.
                return detector.onTouchEvent(event);
            }

        });
        // Clickable so the view receives the whole touch sequence and shows a pressed state.
        itemView.setClickable(true);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CampaignHeaderView)object);
    }

    public void setCampaignHeaderItems(List<CampaignHeader> campaignHeaderItems) {
        mCampaignHeaderItems = campaignHeaderItems;
        // Makes the pager read the new count; pages already built are kept, since getItemPosition
        // is not overridden.
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the view itself.
        return view == object;
    }

    public interface CampaignSliderListener {
        /**
         * The position is an index into the list last passed to setCampaignHeaderItems.
         */
        void onCampaignSlideClicked(int position);
    }
}
