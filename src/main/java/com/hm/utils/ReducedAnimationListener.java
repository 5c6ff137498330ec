/*
 * Every callback does nothing, so an override needn't call super and unhandled events pass
 * silently.
 */
package com.hm.utils;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} with empty bodies, so that a listener only overrides the
 * callbacks it needs (mostly onAnimationEnd).
 */
public class ReducedAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
