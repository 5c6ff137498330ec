/*
 * A linear layout manager whose smooth-scroll time follows an estimated pixel distance to the
 * target row. Distances under 10000 px scroll at the platform's default speed per pixel, while
 * longer ones take a fixed 600 ms.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.View;

public class ScrollCampaignLayoutManager extends LinearLayoutManager
{
    private static final int SCROLL_DURATION_MILLIS = 600;

    public ScrollCampaignLayoutManager(Context context)
    {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView pRecyclerView, RecyclerView.State pState, int pPosition)
    {
        final View firstChild = pRecyclerView.getChildAt(0);
        final int heightPerChild = firstChild.getHeight();
        // All rows are assumed to be as tall as the first visible one. With that row at position
        // 2, a target of 5 and 400 px rows, the distance is 1200 px.
        int distanceInPixel = Math.abs((pRecyclerView.getChildPosition(firstChild) - pPosition) * heightPerChild);
        // The target is the first visible row itself, so the distance becomes how far that row is
        // offset from the top.
        if (distanceInPixel == 0)
        {
            distanceInPixel = (int)Math.abs(pRecyclerView.getChildAt(0).getY());
        }

        SmoothScroller smoothScroller = new SmoothScroller(pRecyclerView.getContext(), distanceInPixel, SCROLL_DURATION_MILLIS);
        smoothScroller.setTargetPosition(pPosition);
        startSmoothScroll(smoothScroller);
    }

    private class SmoothScroller extends LinearSmoothScroller
    {
        private final static int TARGET_SEEK_SCROLL_DISTANCE_PX = 10000;
        private final float mDistanceInPixels;
        private final float mDuration;

        public SmoothScroller(Context context, int distanceInPixels, int duration)
        {
            super(context);

            this.mDistanceInPixels = distanceInPixels;
            float millisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Below the threshold, the time is the distance times the default milliseconds per
            // pixel. At 10000 px or more, the given duration is used as is.
            this.mDuration = distanceInPixels < TARGET_SEEK_SCROLL_DISTANCE_PX ? (int)(Math.abs(distanceInPixels) * millisecondsPerPx) : duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition)
        {
            return ScrollCampaignLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx)
        {
            // Each step gets the share of the total time that dx is of the whole distance. For
            // example, 600 ms over 12000 px gives 150 ms for a dx of 3000.
            float proportion = (float)dx / mDistanceInPixels;
            return (int)(mDuration * proportion);
        }
    }
}
