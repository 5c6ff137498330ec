/*
 * Draws a speech-bubble background from three stretched images and lays any further children on
 * top of it, with the middle piece at an x position from setCenter. Both constructors add left,
 * middle and right in that order, so the measure and layout loops start at index 3 and only the
 * added content children size the bubble. onMeasure takes height from the tallest content child.
 * onLayout converts the stored x to local coordinates, clamps the content span to the bubble's
 * width and places the three pieces around it.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;

/**
 * SelectorBubble for the product detail view. The centre of the bubble is placed at the position given by
 * {@link #setCenter(int)}.
 */
public class SelectorBubble extends RelativeLayout {

    /**
     * The local centre, recomputed in every onLayout from mGlobalCenterX.
     */
    private int mCenterX;

    private ImageView mLeft;

    private ImageView mCenter;

    private ImageView mRight;

    /**
     * x as given to setCenter. onLayout subtracts the left edge, so setCenter(300) with the left
     * edge at 100 gives a local centre of 200.
     */
    private int mGlobalCenterX;

    /**
     * Both constructors must add the pieces first and in this order, because the other methods
     * find them by child index.
     */
    public SelectorBubble(Context context) {
        super(context);

        mLeft = new ImageView(getContext());
        mLeft.setImageResource(R.drawable.shop_item_details_bubble_left);
        mLeft.setScaleType(ImageView.ScaleType.FIT_XY);

        mCenter = new ImageView(getContext());
        mCenter.setImageResource(R.drawable.shop_item_details_bubble_middle);
        mCenter.setScaleType(ImageView.ScaleType.FIT_XY);

        mRight = new ImageView(getContext());
        mRight.setScaleType(ImageView.ScaleType.FIT_XY);
        mRight.setImageResource(R.drawable.shop_item_details_bubble_right);

        addView(mLeft);
        addView(mCenter);
        addView(mRight);
    }

    public SelectorBubble(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLeft = new ImageView(getContext());
        mLeft.setImageResource(R.drawable.shop_item_details_bubble_left);
        mLeft.setScaleType(ImageView.ScaleType.FIT_XY);

        mCenter = new ImageView(getContext());
        mCenter.setImageResource(R.drawable.shop_item_details_bubble_middle);
        mCenter.setScaleType(ImageView.ScaleType.FIT_XY);

        mRight = new ImageView(getContext());
        mRight.setScaleType(ImageView.ScaleType.FIT_XY);
        mRight.setImageResource(R.drawable.shop_item_details_bubble_right);

        addView(mLeft);
        addView(mCenter);
        addView(mRight);
    }

    public void setCenter(int x) {
        mGlobalCenterX = x;
        mCenterX = x;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every child, bubble pieces included, takes the same visibility.
        super.setVisibility(visibility);

        int n = getChildCount();

        for (int i = 0; i < n; ++i) {
            View child = getChildAt(i);
            child.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the smaller of the spec size and the tallest content child, so with no content
        // children the bubble measures 0 high.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int n = getChildCount();
        int maxHeight = 0;

        for (int i = 3; i < n; ++i) {
            View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }

        int width = getMeasuredWidth();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        height = Math.min(height, maxHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mCenterX = this.mGlobalCenterX - l;
        int height = b - t;
        int width = r - l;

        int n = getChildCount();

        int maxWidth = 0;

        for (int i = 3; i < n; ++i) {
            View child = getChildAt(i);

            int width2 = child.getMeasuredWidth();
            if (width2 > maxWidth) {
                maxWidth = width2;
            }
        }

        // The content span is as wide as the widest content child, centred on mCenterX and shifted
        // to stay within 0..width. Example: width 400, span 200, centre 350 gives left 250 and
        // right 450, which is then moved to 200..400.
        int left = mCenterX - maxWidth / 2;
        if (left < 0) {
            left = 0;
        }

        int right = left + maxWidth;

        if (right > width) {
            left = width - maxWidth;
            if (left < 0) {
                left = 0;
            }
            right = width;
        }

        int top = 0;
        int bottom = height;

        // The middle piece is centred on mCenterX and the side pieces stretch to the span's edges.
        // For an odd width the right piece starts one pixel later: width 21 gives half 10, so the
        // middle covers cx-10 to cx+11 and the right piece starts at cx+11.
        int imageWidth = mCenter.getMeasuredWidth();
        int halfWidth = imageWidth / 2;

        mLeft.layout(left, top, mCenterX - halfWidth, bottom);
        mCenter.layout(mCenterX - halfWidth, top, mCenterX - halfWidth + imageWidth, bottom);

        int width2 = imageWidth % 2;

        mRight.layout(mCenterX + halfWidth + width2, top, right, bottom);

        {
            // The arrow margin is removed from the height, and each content child is centred in
            // the remaining space. Example: height 100, margin 20, child 60 leaves space 80 and
            // offset 10, so the child is laid out from 10 to 70.
            int space = getResources().getDimensionPixelSize(R.dimen.store_viewer_bubble_arrow_margin);

            space = bottom - top - space;

            n = getChildCount();

            // Ignore the bubble parts
            for (int i = 3; i < n; ++i) {
                View child = getChildAt(i);
                int height2 = child.getMeasuredHeight();

                int offset = (space - height2) / 2;
                child.layout(left, top + offset, right, top + space - offset);
            }

        }
    }

}
