/*
 * Animates a view's layout height from a start height to an end height by rewriting its layout
 * params on every frame and requesting layout. It reports that bounds change but the
 * transformation matrix does not.
 */
package com.hm.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private View mView;
    private float mTotalYChange;
    private int mInitialHeight;

    public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
        mView = view;
        mInitialHeight = startHeight;
        mTotalYChange = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // Example: start 200, end 0 and interpolatedTime 0.25 give 200 + (int)(-50.0) = 150; any
        // value below zero is clamped next.
        int newHeight = mInitialHeight + (int) (mTotalYChange * interpolatedTime);
        if (newHeight <= 0) {
            newHeight = 0;
        }
        layoutParams.height = newHeight;
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
