/*
 * Scrolls a HorizontalScrollView so that one of N equally wide items in its single child row ends
 * up centred, splitting the child's width evenly among the items; resetPosition jumps back to the
 * left edge without animation.
 */
package com.hm.widget.smoothscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view over a row of equally wide items that scrolls smoothly to bring a given
 * item to the middle.
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {

    public SmoothHorizontalScrollView(Context context) {
        super(context);
    }

    public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls so that item {@code index} of {@code count} equally wide items sits in the middle;
     * an index outside the row is ignored.
     */
    public void scrollToIndex(int count, int index) {
        // These checks also guard against dividing by zero when computing the item width.
        if (getChildCount() == 0 || count <= 0 || index < 0 || index >= count) {
            return;
        }
        int rowWidth = getChildAt(0).getWidth();
        int itemWidth = rowWidth / count;
        // Example: row 1000 px, count 5, index 3, view 400 px gives an item width of 200 and a
        // target of 600 + 100 - 200 = 500.
        int target = itemWidth * index + itemWidth / 2 - getWidth() / 2;
        // The first items give negative targets, which are clamped to 0.
        smoothScrollTo(Math.max(0, target), 0);
    }

    /**
     * Back to the start of the row.
     */
    public void resetPosition() {
        scrollTo(0, 0);
    }
}
