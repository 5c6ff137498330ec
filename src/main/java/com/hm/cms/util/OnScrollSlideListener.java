/*
 * Collapses a header view's height to zero when a ListView or RecyclerView moves away from its
 * first item, and expands it back when the first item returns. The scroll callbacks (onScrolled,
 * onScroll) record the view's measured height once and track the scroll direction. The
 * scroll-state callbacks then decide whether to start the hide or the show animator. Subclasses
 * are told just before the slide up starts and just after the slide down finishes.
 */
package com.hm.cms.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Listener that slides a view away when the receiver is scrolled past its first item and slides it
 * back in when the first item is visible again.
 */
public abstract class OnScrollSlideListener extends RecyclerView.OnScrollListener implements android.widget.AbsListView.OnScrollListener {

    private View mView;

    /**
     * Height captured on the first scroll callback, where -1 means not yet measured. Both
     * animators interpolate between this value and zero.
     */
    private int mOriginalHeight = -1;

    /**
     * Last scroll direction. In both paths, moving toward later items leads to hiding, but the
     * RecyclerView path stores that as UP and the AbsListView path stores it as DOWN.
     */
    private int mDirection = -1;

    private static final int DOWN = 2;

    private static final int UP = 1;

    private static final int ANIMATION_DURATION_MS = 200;

    private ValueAnimator mAnimateHide;

    private ValueAnimator mAnimateShow;

    /**
     * First visible position from the previous onScroll call, compared with the new one to derive
     * the direction. It starts at -1.
     */
    private int mLastPosition = -1;

    public OnScrollSlideListener(View topView) {
        mView = topView;
    }

    private void animateHide() {

        mAnimateHide = ValueAnimator.ofInt(mOriginalHeight, 0);
        mAnimateHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                setHeight(value);
            }
        });
        mAnimateHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                onBeforeSlideUp();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set to GONE only after the height reaches zero, so the visibility checks in the
                // scroll-state callbacks treat the view as hidden once the slide finishes.
                mView.setVisibility(View.GONE);
            }

        });
        mAnimateHide.setDuration(ANIMATION_DURATION_MS);
        mAnimateHide.start();
    }

    private void animateShow() {

        mAnimateShow = ValueAnimator.ofInt(0, mOriginalHeight);
        mAnimateShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                setHeight(value);
            }
        });
        mAnimateShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible first because the hide left it GONE with height zero. The animator
                // then grows it back to mOriginalHeight.
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onAfterSlideDown();
            }

        });
        mAnimateShow.setDuration(ANIMATION_DURATION_MS);
        mAnimateShow.start();

    }

    protected abstract void onAfterSlideDown();

    protected abstract void onBeforeSlideUp();

    private void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        layoutParams.height = height;
        mView.setLayoutParams(layoutParams);
    }

    /**
     * Guard that stops a new slide from starting while either animator is still running, since
     * both animators write the same layout height.
     */
    private boolean isAnyAnimationRunning() {
        boolean animateHideRunning = mAnimateHide != null && mAnimateHide.isRunning();
        boolean animateShowRunning = mAnimateShow != null && mAnimateShow.isRunning();
        return animateHideRunning || animateShowRunning;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        // Requires the RecyclerView to use a LinearLayoutManager. newState is not examined, so the
        // check runs on every state change.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (mDirection == UP) {
            if (!isAnyAnimationRunning() && mView.getVisibility() != View.GONE && firstVisibleItem != 0) {
                animateHide();
            }

        } else {
            if (!isAnyAnimationRunning() && mView.getVisibility() != View.VISIBLE && firstVisibleItem == 0) {
                animateShow();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (mOriginalHeight == -1) {
            mOriginalHeight = mView.getMeasuredHeight();
        }

        // A dy of zero keeps the previous direction.
        if (dy > 0) {
            mDirection = UP;
        } else if (dy < 0) {
            mDirection = DOWN;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (mDirection == DOWN) {
            if (!isAnyAnimationRunning() && mView.getVisibility() != View.GONE && mLastPosition != 0) {
                animateHide();
            }

        } else {
            if (!isAnyAnimationRunning() && mView.getVisibility() != View.VISIBLE && mLastPosition == 0) {
                animateShow();
            }
        }

    }

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // Waits for at least one item before reading the height.
        if (mOriginalHeight == -1 && totalItemCount > 0) {
            mOriginalHeight = mView.getMeasuredHeight();
        }
        // Equal positions leave mDirection unchanged. For example, moving from position 0 to 1
        // sets DOWN, and the next state change then hides the view.
        if (mLastPosition < firstVisibleItem) {
            mDirection = DOWN;
        }
        if (mLastPosition > firstVisibleItem) {
            mDirection = UP;
        }

        mLastPosition = firstVisibleItem;
    }
}
