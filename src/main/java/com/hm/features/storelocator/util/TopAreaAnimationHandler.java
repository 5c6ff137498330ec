/*
 * Collapses a set of views to zero height together and later expands them back. hideTopArea saves
 * each view's current height in the map before animating it to 0, and showTopArea animates from 0
 * to the saved height, so a show should follow a hide; before any hide the saved heights are 0.
 * The handler listens to its own AnimatorSet: the end callback clears the busy flag and fires the
 * caller's one-shot listener.
 */
package com.hm.features.storelocator.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import com.hm.anim.AnimatorCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopAreaAnimationHandler extends AnimatorListenerAdapter {

    /**
     * Keys are the non-null constructor views; values are the heights saved by the last hide,
     * starting at 0.
     */
    private Map<View, Integer> mViews = new HashMap<>();

    private OnAnimationEndListener mOnAnimationEndListener;

    private boolean mIsAnimating;

    public TopAreaAnimationHandler(View... views) {
        for(View view :  views){
            if (view != null){
                mViews.put(view, 0);
            }
        }
    }

    public void hideTopArea(OnAnimationEndListener onAnimationEndListener) {
        // A call made while an animation runs is ignored entirely, including its listener, which
        // will then never be called.
        if (!mIsAnimating) {
            mIsAnimating = true;
            mOnAnimationEndListener = onAnimationEndListener;
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            Set<View> keys = mViews.keySet();
            for (View view : keys) {
                mViews.put(view, view.getHeight());
                animators.add(AnimatorCreator.createHeightAnimator(view.getHeight(), 0, view));
            }
            animatorSet.playTogether(animators);
            animatorSet.addListener(this);
            animatorSet.start();
        }
    }

    public void showTopArea(OnAnimationEndListener onAnimationEndListener) {
        if (!mIsAnimating) {
            mIsAnimating = true;
            mOnAnimationEndListener = onAnimationEndListener;
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            Set<View> keys = mViews.keySet();
            for (View view : keys) {
                animators.add(AnimatorCreator.createHeightAnimator(0, mViews.get(view), view));

            }
            animatorSet.playTogether(animators);
            animatorSet.addListener(this);
            animatorSet.start();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mIsAnimating = false;
        notifyListener();
    }

    private void notifyListener() {
        if (mOnAnimationEndListener != null) {
            mOnAnimationEndListener.onAnimationEnd();
            // Cleared after use so a listener fires at most once per animation.
            mOnAnimationEndListener = null;
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public interface OnAnimationEndListener {

        public void onAnimationEnd();
    }

}
