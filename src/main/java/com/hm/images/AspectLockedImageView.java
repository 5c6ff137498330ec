/*
 * A CancellableImageView whose measuring can be locked. Once lockAspectRatio sets a mode,
 * onMeasure replaces one incoming measure spec with an EXACTLY spec computed from the other spec's
 * size. The parent class then measures with the adjusted pair.
 */
package com.hm.images;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view that can derive one dimension from the other using a fixed width/height ratio
 * (the image views' counterpart of {@link com.hm.widget.AspectLockedViewPager}).
 */
public class AspectLockedImageView extends CancellableImageView {

    public enum DimensionToChange {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * 1.0 until locked; onMeasure treats a ratio of zero or less as unlocked and measures
     * normally.
     */
    private float mAspectRatio = 1.0f;
    /**
     * Null means unlocked: onMeasure passes both specs through untouched.
     */
    private DimensionToChange mDimensionToChange = null;

    public AspectLockedImageView(final Context context) {
        super(context);
    }

    public AspectLockedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * VERTICAL: the height becomes width / ratio; HORIZONTAL: the width becomes height * ratio.
     * Lays out again only when the mode or the ratio changes.
     */
    public void lockAspectRatio(final DimensionToChange dimensionToChange, final float aspectRatio) {
        // Exact float comparison, so repeating the same mode and ratio causes no new layout pass.
        final boolean shouldRequestLayout = dimensionToChange != mDimensionToChange || aspectRatio != mAspectRatio;
        mDimensionToChange = dimensionToChange;
        mAspectRatio = aspectRatio;
        if (shouldRequestLayout) {
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDimensionToChange == null || mAspectRatio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mDimensionToChange == DimensionToChange.VERTICAL) {
            // Example: VERTICAL with ratio 1.5 and width 300 gives an exact height of 200. The
            // cast truncates, so a width of 301 (200.67) also gives 200.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mAspectRatio), MeasureSpec.EXACTLY);
        } else {
            // Example: HORIZONTAL with ratio 0.75 and height 400 gives an exact width of 300. The
            // size is read from the spec whatever its mode.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * mAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
