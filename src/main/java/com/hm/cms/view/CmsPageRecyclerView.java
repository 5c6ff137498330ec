/*
 * RecyclerView that calls onAreaVisible on rows whose vertical midpoint is on screen. It rechecks
 * after every scroll and every adapter data change, through an observer it moves along with the
 * adapter. Children of a new arrivals row are checked one by one, and vertical fling speed is
 * damped.
 */
package com.hm.cms.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.hm.cms.component.newarrivals.NewArrivalsView;
import com.hm.cms.component.tealium.AreaVisibleTrackable;

public class CmsPageRecyclerView extends RecyclerView {

    /**
     * One observer instance is reused across adapters, so it can be unregistered from the old one.
     */
    private final CmsAdapterDataObserver mAdapterDatasetObserver = new CmsAdapterDataObserver();

    @SuppressWarnings("PMD.UncommentedEmptyConstructor")
    public CmsPageRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // Unregister observer from old adapter
        final Adapter oldAdapter = getAdapter();
        // Unregistering first keeps a replaced adapter from still triggering visibility checks on
        // this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mAdapterDatasetObserver);
        }

        super.setAdapter(adapter);

        // Register observer with new adapter
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mAdapterDatasetObserver);
        }
    }

    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        // Vertical fling speed is cut to 90 percent and truncated toward zero: 2000 becomes 1800
        // and -1001 becomes -900.
        final int otherVelocityY = (int) (velocityY * 0.9);
        return super.fling(velocityX, otherVelocityY);
    }

    @Override
    public void onScrolled(final int dx, final int dy) {
        super.onScrolled(dx, dy);
        trackViewVisible();
    }

    /**
     * Walks only attached children; a NewArrivalsView's children are checked before the row
     * itself, and onAreaVisible is called again on every pass while a view stays in range.
     */
    private void trackViewVisible() {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            final View childAt = getChildAt(i);

            if (childAt instanceof NewArrivalsView) {
                trackNewArrivalRow(((NewArrivalsView) childAt));
            }

            if (childAt instanceof AreaVisibleTrackable && isView50PercentVisibleOrMore(childAt)) {
                ((AreaVisibleTrackable) childAt).onAreaVisible();
            }
        }
    }

    private void trackNewArrivalRow(final NewArrivalsView element) {
        for (int j = 0; j < element.getChildCount(); j++) {
            final View childAt = element.getChildAt(j);
            if (childAt instanceof AreaVisibleTrackable && isView50PercentVisibleOrMore(childAt)) {
                ((AreaVisibleTrackable) childAt).onAreaVisible();
            }
        }
    }

    /**
     * Checks that the view's midpoint lies between this list's top and that top plus the screen
     * height, in window coordinates: list top 200, screen 1920, view at 1000 with height 400 gives
     * midpoint 1200 and 1200 - 1920 = -720, and 1200 > 200 and -720 < 200, so true.
     */
    private boolean isView50PercentVisibleOrMore(final View view) {
        final int viewMiddle = view.getHeight() / 2;

        final int top = getAbsoluteYPosition(view) + viewMiddle;
        final int bottom = top - getResources().getDisplayMetrics().heightPixels;
        final int y = getAbsoluteYPosition(this);

        return top > y && bottom < y;
    }

    /**
     * Y of the view's top-left corner in window coordinates, from getLocationInWindow.
     */
    private int getAbsoluteYPosition(final View view) {
        final int[] intArray = new int[2];
        view.getLocationInWindow(intArray);
        return intArray[1];
    }

    /**
     * Any adapter change reruns the visibility pass, since rows can move into or out of view
     * without a scroll.
     */
    private class CmsAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            trackViewVisible();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            trackViewVisible();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            trackViewVisible();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            trackViewVisible();
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
            trackViewVisible();
        }
    }
}
