package com.hm.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A Vertical version of the ArraySlider.
 * 
 */
public class VerticalArraySlider extends VerticalSlider {

	/**
	 * Constructor
	 */
	public VerticalArraySlider(Context context) {
		super(context);
		mCurrentViewPointer = 0;
	}

	/**
	 * Constructors
	 */
	public VerticalArraySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentViewPointer = 0;
	}

	/**
	 * Constructors 
	 */
	public VerticalArraySlider(Context context, AttributeSet attrs,
			int defStyle) {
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
		// A single view or none disables sliding; with none, mLastPosition becomes -1.
		mSlideEnabled = views.length > 1;
		mLastPosition = views.length - 1;
		for (View v : views) {
			// Unlike the horizontal version, any existing layout params are always replaced with
			// WRAP_CONTENT.
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void setPosition(int position) {
		// Set first so the pointer already matches the new position during the superclass update.
		mCurrentViewPointer = position;
		super.setPosition(position);
	}

	@Override
	public void init() {
		// A second init would add the same children again, so it is refused.
		if (mInitialized)
			throw new SliderException("Slider initialized more than one time!");
		if (mViews == null)
			throw new SliderException(
					"Slider initialized without setting views!");

		for (View slide : mViews) {
			addView(slide);
		}

		// The superclass init runs last, after the children exist, because it removes the splash
		// view and notifies listeners.
		super.init();
	}

	/**
	 * overridden to keep mCurrentViewPointer up to date
	 */
	@Override
	protected void next() {
		super.next();
		// next() already moved mCurrentPosition; copying it keeps the drawn view and the position
		// in step.
		mCurrentViewPointer = mCurrentPosition;
	}

	/**
	 * overridden to keep mCurrentViewPointer up to date
	 */
	@Override
	protected void previous() {
		super.previous();
		// Same as next(): the pointer mirrors the position so getCurrentView matches it.
		mCurrentViewPointer = mCurrentPosition;
	}
}
