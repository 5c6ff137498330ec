/*
 * Builds value animators that tween a view property: one steps integer heights into the view's
 * layout params and requests layout, and the other blends two ARGB colors into the view's
 * background tint. The animators are returned unstarted, so callers set the duration and start
 * them.
 */
package com.hm.anim;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatorCreator {

    /**
     * @param startHeight
     * @param endHeight
     * @param view
     * @return Value animator to animate Layout Height
     */
    public static ValueAnimator createHeightAnimator(int startHeight, int endHeight, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Changing the height field alone has no visible effect until requestLayout
                // triggers a new measure and layout pass.
                view.getLayoutParams().height = value;
                view.requestLayout();
            }
        });
        return animator;
    }

    /**
     * @param startColor
     * @param endColor
     * @param view
     * @return Value animator to animate Backgrounds
     */
    public static ValueAnimator createBackgroundAnimator(int startColor, int endColor, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(startColor, endColor);
        // ArgbEvaluator blends each color channel separately; without it, ofInt would interpolate
        // the packed int and pass through unrelated colors.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                view.setBackgroundTintList(ColorStateList.valueOf(value));
            }
        });
        return animator;
    }
}
