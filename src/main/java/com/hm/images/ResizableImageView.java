/*
 * Overrides only measuring. The width spec's size becomes the width and the height is computed
 * from the drawable's intrinsic size, so the height spec is ignored whenever a ratio can be
 * computed.
 */
package com.hm.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that takes the width it is given and a height that keeps its image's proportions
 * (an image of 400x200 in a 1080 px wide view is 540 px high). Without an image it measures as a
 * plain image view.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(final Context context) {
        super(context);
    }

    public ResizableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        // Non-positive intrinsic sizes would give a zero or negative divisor, and an UNSPECIFIED
        // width gives no width to scale from, so these cases fall back to the default measuring.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Float math, then rounded up: width 1080 with a 300x199 image gives 716.4, so the height
        // is 717.
        final int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
