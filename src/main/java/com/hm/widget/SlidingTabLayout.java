/*
 * A horizontally scrolling row of tab views, one per page of a ViewPager's adapter, held in a
 * TabStrip child that draws dividers and a sliding underline. setViewPager rebuilds the tabs and
 * registers PageListener on the pager. Each page scroll or selection updates the strip's position
 * and offset, scrolls this view to centre the tab, then forwards the event to the optional outside
 * listener. The custom tab layout must be set before setViewPager, while colours are read at draw
 * time and can change whenever.
 */
package com.hm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page with the page's title, that scrolls with the pager:
 * the selected tab is underlined and kept in view, tabs are separated by dividers, and a tap on a
 * tab shows its page. Tabs are inflated from a custom layout when one is given, else plain text.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_WIDTH_DP = 1;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private final PageListener mPageListener = new PageListener();
    private int mTabLayoutId;
    private int mTabTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the strip to the full width when the tabs are narrower than the
        // view.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours repeat by tab position: tab i uses colors[i % length], so with two colours tabs 0, 2
     * and 4 use the first.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Divider i, drawn right of tab i, takes colors[i % length].
     */
    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * These are read only when tabs are built, so call this before setViewPager. textViewId must
     * name a TextView inside that layout.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabLayoutId = layoutResId;
        mTabTextViewId = textViewId;
    }

    /** Passed on the pager's page changes after the tabs have followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling again rebuilds the row instead of adding to it.
        // The listener is also taken off the previous pager so that pager no longer moves this
        // row.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            // The tabs reflect the adapter at this moment, so later adapter changes need another
            // setViewPager.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (mTabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, mTabStrip, false);
                title = (TextView) tab.findViewById(mTabTextViewId);
            } else {
                title = new TextView(getContext());
                int padding = dp(16);
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Puts the underline on the current page at once, before any scroll event arrives.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the scroll fraction. For example, a tab at left 300 with
            // width 100, offset 0.5 and view width 400 gives scrollTo(300 + 50 - 150), which is
            // 200.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private int dp(int value) {
        // The result is truncated; for example, 3 dp at density 2.625 gives 7 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip and scroll move first, so the outside listener sees the row already
            // updated.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A selection, such as one from a tab tap, snaps the underline to the page with no
            // offset.
            mTabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The tabs in a row, drawing the dividers between them and the selected tab's underline. */
    private class TabStrip extends LinearLayout {
        /**
         * One paint is shared by dividers and underline, and its colour is set before each
         * rectangle.
         */
        private final Paint mPaint = new Paint();
        private int[] mIndicatorColors = {0xFF000000};
        private int[] mDividerColors = {0x20000000};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and this turns drawing on for the dividers and
            // underline.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            // There is no divider after the last tab, so n tabs get n-1 dividers, each drawn over
            // the middle half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + dp(DIVIDER_WIDTH_DP),
                        height * 3 / 4f, mPaint);
            }
            View selected = getChildAt(mSelectedPosition);
            if (selected != null) {
                float left = selected.getLeft();
                float right = selected.getRight();
                View next = getChildAt(mSelectedPosition + 1);
                // Between pages the underline slides from the selected tab toward the next one.
                // For example, offset 0.25 with tab lefts 0 and 200 gives a left edge of 50.
                if (next != null && mSelectionOffset > 0f) {
                    left += mSelectionOffset * (next.getLeft() - left);
                    right += mSelectionOffset * (next.getRight() - right);
                }
                // The colour follows the selected position, not the interpolated one.
                mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                // The underline runs along the bottom edge, INDICATOR_HEIGHT_DP thick.
                canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, mPaint);
            }
        }
    }
}
