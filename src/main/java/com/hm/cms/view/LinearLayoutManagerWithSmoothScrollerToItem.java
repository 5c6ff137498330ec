/*
 * Vertical linear layout whose smooth scrolls use a scroller that snaps the target row's top to
 * the list's top in a fixed 100 ms per step. A CtaListWrapperView taller than the list is the
 * exception: with no padding or margins, it is moved so its bottom lines up with the list's bottom
 * instead.
 */
package com.hm.cms.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.View;

import com.hm.cms.component.cta.ctalist.CtaListWrapperView;

public class LinearLayoutManagerWithSmoothScrollerToItem extends LinearLayoutManager {

    /**
     * Returned from every calculateTimeForScrolling call, whatever the distance.
     */
    public static final int SMOOTH_SCROLL_DURATION = 100;

    public LinearLayoutManagerWithSmoothScrollerToItem(final Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView,
            final RecyclerView.State state, final int position) {
        // A new scroller is built for each request and aimed at the given position.
        final RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        @SuppressWarnings("PMD.NullAssignment")
        public TopSnappedSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(final int targetPosition) {
            // Uses the outer layout manager's direction vector, which the scroller needs while the
            // target row is not laid out.
            return LinearLayoutManagerWithSmoothScrollerToItem.this.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * Measures the row with its decorations and margins against the padded list bounds, as
         * LinearSmoothScroller does, but for a CtaListWrapperView taller than the list the top is
         * replaced before calculateDtToFit.
         */
        @Override
        public int calculateDyToMakeVisible(final View view, final int snapPreference) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null || !layoutManager.canScrollVertically()) {
                return 0;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int top = layoutManager.getDecoratedTop(view) - params.topMargin;
            final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            final int start = layoutManager.getPaddingTop();
            final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            // Special consideration for a CtaListWrapperView taller than the visible area:
            // its top is replaced by an offset derived from its height
            int adjustedtop = top;
            if (view instanceof CtaListWrapperView && view.getHeight() > end) {
                // With no padding or margins, list height 1000, view top 300 and height 1500:
                // adjustedtop is 1500 - 700 = 800, SNAP_TO_START gives 0 - 800 = -800, and the
                // view's bottom moves from 1800 to 1000, the list's bottom.
                adjustedtop = view.getHeight() - (layoutManager.getHeight() - top);
            }
            return calculateDtToFit(adjustedtop, bottom, start, end, snapPreference);
        }

        @Override
        protected int calculateTimeForScrolling(final int dx) {
            return SMOOTH_SCROLL_DURATION;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target's top with the top padding edge, unless the tall CTA case above
            // has replaced that top.
            return SNAP_TO_START;
        }
    }
}
