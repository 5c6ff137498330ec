/*
 * Lets a ViewPager derive one dimension from the other through a fixed aspect ratio, defined as
 * width divided by height. lockAspectRatio stores the rule and requests a layout only when the
 * rule actually changes. onMeasure then replaces the chosen dimension's measure spec with an exact
 * size before normal measuring runs. While no dimension is set, measuring is unchanged.
 */
package com.hm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AspectLockedViewPager extends ViewPager {

	public enum DimensionToChange {
		VERTICAL,
		HORIZONTAL;
	}

	private float mAspectRatio = 1.0f;
	private DimensionToChange mDimensionToChange = null;

	public AspectLockedViewPager(Context context) {
		super(context);
	}

	public AspectLockedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null as the dimension switches locking off at the next layout.
	 */
	public void lockAspectRatio(DimensionToChange dimensionToChange, float aspectRatio) {
		boolean shouldRequestLayout = dimensionToChange != mDimensionToChange
				|| aspectRatio != mAspectRatio;
		mDimensionToChange = dimensionToChange;
		mAspectRatio = aspectRatio;
		if (shouldRequestLayout) {
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDimensionToChange == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mDimensionToChange == DimensionToChange.VERTICAL) {
			// For example, a width of 1080 and a ratio of 1.5 give an exact height of 720; the int
			// cast drops any fractional part.
			heightMeasureSpec =
					MeasureSpec.makeMeasureSpec((int) (width / mAspectRatio), MeasureSpec.EXACTLY);
		} else if (mDimensionToChange == DimensionToChange.HORIZONTAL) {
			widthMeasureSpec =
					MeasureSpec.makeMeasureSpec((int) (height * mAspectRatio), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
