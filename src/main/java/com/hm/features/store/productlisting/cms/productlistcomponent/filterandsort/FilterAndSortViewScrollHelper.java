/*
 * Turns RecyclerView scrolling on a CMS product listing into four Listener calls: sliding the
 * filter and sort buttons in or out, and activating or deactivating the filter and sort overlay
 * view. The caller forwards scroll deltas to onScroll and state changes to onScrollStateChanged.
 * Scroll distance adds up while scrolling keeps one direction and resets on reversal or idle, and
 * that sum is compared with two pixel thresholds. The header's list position is found by scanning
 * the shared component list for its component type and is cached, then rechecked when it looks
 * stale.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hm.R;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.view.CmsPageAdapter;
import com.hm.utils.DebugUtils;

import java.util.List;

public class FilterAndSortViewScrollHelper {

    /**
     * -1 means no filter and sort component was found.
     */
    private int mFilterAndSortViewIndexInList = -1;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The caller's list, held by reference, so later changes are seen;
     * recalculateFilterAndSortViewIndexInList refreshes the cached index after them.
     */
    private final List<CmsPageComponent> mCmsPageComponents;

    private final int mThresholdOut;

    private final int mThresholdIn;

    /**
     * Sum of dy since the last reversal or idle state.
     */
    private int mTotalOffset;

    /**
     * Only its sign matters, for detecting a change of direction.
     */
    private int mPreviousDy;

    private FilterAndSortViewScrollHelper.Listener mListener;

    public FilterAndSortViewScrollHelper(Context context, LinearLayoutManager layoutManager, List<CmsPageComponent> cmsPageComponents,
                                         FilterAndSortViewScrollHelper.Listener listener) {
        mLinearLayoutManager = layoutManager;

        mCmsPageComponents = cmsPageComponents;
        mListener = listener;
        mThresholdOut = context.getResources().getDimensionPixelSize(R.dimen.search_result_scroll_threshold_out);
        mThresholdIn = context.getResources().getDimensionPixelSize(R.dimen.search_result_scroll_threshold_in);

        calculateFilterAndSortViewIndexInList();
    }

    public void onScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            DebugUtils.log("Resetting scroll totaloffset");
            // Idle resets the sum so the next gesture counts from zero.
            mTotalOffset = 0;
        }
    }


    public void onScroll(int dx, int dy) {
        // A zero dy counts as no reversal and adds nothing, but it becomes the new previous delta.
        // Example: dy 20 then -5 resets the sum, which becomes -5.
        if ((mPreviousDy < 0 && dy > 0) || (mPreviousDy > 0 && dy < 0)) {
            //direction change detected, resetting total offset value
            mTotalOffset = 0;
        }
        mPreviousDy = dy;
        // Example: with an out threshold of 50, downward deltas of 20, 20 and 20 sum to 60 and
        // trigger animateButtonsOut on the third event.
        mTotalOffset += dy;

        FilterAndSortView filterAndSortView = getFilterAndSortViewInList();
        // True once the header row is the first visible item or above it. With no header in the
        // list the index is -1, so this always holds.
        boolean hasScrolledPastFilterAndSortRow =
                mLinearLayoutManager.findFirstVisibleItemPosition() >= mFilterAndSortViewIndexInList;
        if (hasScrolledPastFilterAndSortRow) {
            boolean needsScrollFilterAndSortOverlay =
                    (filterAndSortView == null || filterAndSortView.getTop() <= -filterAndSortView.getButtonContainerHeight());
            if (needsScrollFilterAndSortOverlay) {
                mListener.activateFilterAndSortOverlayView();
            }
        } else {
            // The overlay turns off only when the row is fully back, with its top at or below the
            // list top; between the two cases the overlay state is left alone.
            if (filterAndSortView != null && filterAndSortView.getTop() >= 0) {
                mListener.deactivateFilterAndSortOverlayView();
            }
        }

        // Checked on every scroll event, so these calls repeat while the sum stays past a
        // threshold.
        if (mTotalOffset > mThresholdOut) {
            mListener.animateButtonsOut();
        } else if (mTotalOffset < mThresholdIn) {
            mListener.animateButtonsIn();
        }

    }

    public int getFilterAndSortViewIndexInList() {
        // Always rescans before returning.
        calculateFilterAndSortViewIndexInList();
        return mFilterAndSortViewIndexInList;
    }

    public void recalculateFilterAndSortViewIndexInList() {
        calculateFilterAndSortViewIndexInList();
    }

    private FilterAndSortView getFilterAndSortViewInList() {
        // Rescans when the cached index is out of range or now points at another component type,
        // for example after items were inserted before the header.
        if (mFilterAndSortViewIndexInList < 0 ||
                mFilterAndSortViewIndexInList >= mCmsPageComponents.size() ||
                mCmsPageComponents.get(mFilterAndSortViewIndexInList).getType()
                        != CmsPageComponent.ViewComponentType.ProductListingFilterAndSortView) {
            calculateFilterAndSortViewIndexInList();
        }

        if (mFilterAndSortViewIndexInList >= 0) {
            // Null when the row is not laid out; the cast below passes null through.
            View filterAndSortView = mLinearLayoutManager.findViewByPosition(mFilterAndSortViewIndexInList);
            // A DebugView wraps the real content view, which must be unwrapped before the cast.
            if (filterAndSortView instanceof CmsPageAdapter.DebugView) {
                return (FilterAndSortView) ((CmsPageAdapter.DebugView) filterAndSortView).getContentView();
            } else {
                return (FilterAndSortView) filterAndSortView;
            }
        }
        return null;
    }

    private void calculateFilterAndSortViewIndexInList() {
        // The first matching component wins; later duplicates are ignored.
        for (int i = 0; i < mCmsPageComponents.size(); i++) {
            if (mCmsPageComponents.get(i).getType() == CmsPageComponent.ViewComponentType.ProductListingFilterAndSortView) {
                mFilterAndSortViewIndexInList = i;
                return;
            }
        }
        mFilterAndSortViewIndexInList = -1;
    }

    @SuppressWarnings("unused")
    public int getHeadlineViewIndexInList() {
        for (int i = 0; i < mCmsPageComponents.size(); i++) {
            if (mCmsPageComponents.get(i).getType() == CmsPageComponent.ViewComponentType.Headline) {
                return i;
            }
        }
        return -1;
    }

    /**
     * onScroll may call any of these on successive scroll events.
     */
    public interface Listener {
        void animateButtonsIn();

        void animateButtonsOut();

        void activateFilterAndSortOverlayView();

        void deactivateFilterAndSortOverlayView();
    }
}
