/*
 * Hosts a ViewPager and an optional page indicator in one frame, and moves the pager forward one
 * item on a timer. setViewPager must be called before setViewPagerIndicator, because the indicator
 * is bound to the pager and sized from its adapter, which must already be set. A Handler posts a
 * runnable that moves to the next item and then reposts itself. Attaching to the window starts
 * this loop, and detaching or a user drag stops it. A page-change listener reports each selection
 * to an optional listener, and a flag set around the timed move tells automatic changes from user
 * ones.
 */
package com.hm.cms.component.plainslide;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hm.widget.viewpagerindicator.ViewPagerIndicatorView;

/**
 * A slider view with automatic sliding and indicator capabilities.
 */
public class SliderView extends FrameLayout {

    private ViewPager mViewPager;
    private ViewPagerIndicatorView mViewPagerIndicator;
    private int mAutoPlayDelayMillis;

    private Handler mHandler = new Handler();
    private Runnable mAutoPlayRunnable = new AutoPlayRunnable();
    /**
     * True only while AutoPlayRunnable is inside setCurrentItem. ViewPager dispatches
     * onPageSelected from within that call, so selections seen while the flag is set are reported
     * as automatic.
     */
    private boolean mChangingByAutoPlay;

    private OnViewChangedListener mOnViewChangedListener;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;

        // Removing all children first discards any earlier pager and indicator, so an indicator
        // must be added again after this call.
        mViewPager.addOnPageChangeListener(new AutoPlayOnPageChangeListener());
        removeAllViews();

        addView(mViewPager);
    }


    public void setViewPagerIndicator(ViewPagerIndicatorView viewPagerIndicator) {
        mViewPagerIndicator = viewPagerIndicator;
        addView(mViewPagerIndicator);
        mViewPagerIndicator.setViewPager(mViewPager);

        setupPageIndicator();
    }

    /**
     * With zero or one page the indicator is hidden. With more pages it uses getRealCount for an
     * InfinitePagerAdapter and getCount otherwise, then marks the pager's current item.
     */
    private void setupPageIndicator() {
        if (mViewPager.getAdapter().getCount() > 1) {

            if (mViewPager.getAdapter() instanceof InfinitePagerAdapter) {
                mViewPagerIndicator.setPageCount(((InfinitePagerAdapter) mViewPager.getAdapter()).getRealCount());
            } else {
                mViewPagerIndicator.setPageCount(mViewPager.getAdapter().getCount());
            }

            mViewPagerIndicator.setCurrentPage(mViewPager.getCurrentItem());
            mViewPagerIndicator.setVisibility(VISIBLE);
        } else {
            mViewPagerIndicator.setVisibility(GONE);
        }

    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public void setOnViewChangedListener(OnViewChangedListener listener) {
        mOnViewChangedListener = listener;
    }

    public void setAutoPlayDelayMillis(int delayMillis) {
        mAutoPlayDelayMillis = delayMillis;
    }

    public void startAutoPlay() {
        // Clearing every pending message first means repeated calls never stack runnables. A delay
        // of zero or less leaves auto play off.
        mHandler.removeCallbacksAndMessages(null);
        if (mAutoPlayDelayMillis > 0) {
            mHandler.postDelayed(mAutoPlayRunnable, mAutoPlayDelayMillis);
        }
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto play resumes on attach only if a positive delay was already set;
        // setAutoPlayDelayMillis alone never starts it.
        if (mAutoPlayDelayMillis > 0) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    private class AutoPlayRunnable implements Runnable {
        @Override
        public void run() {
            // There is no wrap-around here. At the last item the pager keeps its position, but the
            // runnable still reposts itself.
            int nextItem = SliderView.this.mViewPager.getCurrentItem() + 1;
            mChangingByAutoPlay = true;
            SliderView.this.mViewPager.setCurrentItem(nextItem, true);
            mChangingByAutoPlay = false;

            // The runnable reposts itself with the current delay, so the loop runs until
            // stopAutoPlay clears the handler.
            SliderView.this.mHandler.postDelayed(this, mAutoPlayDelayMillis);
        }
    }

    private class AutoPlayOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag stops auto play, and nothing here restarts it. Only a later startAutoPlay
            // call or a reattach to the window does.
            if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                SliderView.this.stopAutoPlay();
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mOnViewChangedListener == null) {
                return;
            }
            if (mChangingByAutoPlay) {
                mOnViewChangedListener.onViewChangedByAutoPlay();
            } else {
                mOnViewChangedListener.onViewChangedByUserInteraction();
            }
        }
    }

    /**
     * Receives one callback for each page selection, chosen by whether the timer or the user
     * caused it.
     */
    public interface OnViewChangedListener {
        void onViewChangedByAutoPlay();

        void onViewChangedByUserInteraction();
    }
}
