package com.hm.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal slider backed by an array of views
 *
 */
public class ArraySlider extends Slider {

    /**
     * Constructor
     */
    public ArraySlider(Context context) {
        super(context);
        mCurrentViewPointer = 0;
    }

    /**
     * Constructors
     */
    public ArraySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentViewPointer = 0;
    }

    /**
     * Constructors
     */
    public ArraySlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCurrentViewPointer = 0;
    }

    /**
     * Sets the views in the slider. Must not be called after the slider is
     * initialized!
     */
    public void setViews(View[] views) {
        // The caller's array is copied, so replacing its entries later does not change the slider.
        mViews = new View[views.length];
        System.arraycopy(views, 0, mViews, 0, views.length);
        // sliding is only enabled with more than one view
        mSlideEnabled = views.length > 1;

        // With an empty array this becomes -1, so getNumberOfViews returns 0 and sliding stays
        // disabled.
        mLastPosition = views.length - 1;
        for (View v : views) {
            // Existing layout params are kept; only views without any get WRAP_CONTENT in both
            // directions.
            if (v.getLayoutParams() == null)
                v.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setPosition(int position) {
        // The pointer is set before the superclass call so it already matches the new position
        // when the superclass acts on it.
        mCurrentViewPointer = position;
        super.setPosition(position);
    }

    @Override
    public void init() {
        // Adding the views twice would attach the same children again, so a second init is
        // refused.
        if (mInitialized)
            throw new SliderException("Slider initialized more than one time!");
        if (mViews == null)
            throw new SliderException(
                    "Slider initialized without setting views!");

        // Views are added as children here rather than in setViews, which is why setViews must
        // come before init.
        for (View slide : mViews) {
            addView(slide);
        }

        super.init();
    }

    /**
     * overridden to keep mCurrentViewPointer up to date
     */
    @Override
    protected void setNextActive() {
        super.setNextActive();
        // The view pointer follows the position after each step so both index the same entry of
        // mViews.
        mCurrentViewPointer = mCurrentPosition;

    }

    /**
     * overridden to keep mCurrentViewPointer up to date
     */
    @Override
    protected void setPreviousActive() {
        super.setPreviousActive();
        mCurrentViewPointer = mCurrentPosition;
    }
}
