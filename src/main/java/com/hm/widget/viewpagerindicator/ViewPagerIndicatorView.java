/*
 * Draws a centred row of dark-grey circles, all stroked except the current page's, which is
 * filled. The caller sets the page count, which drives both measuring and drawing; setCurrentPage
 * is also called by the pager listener that setViewPager installs.
 */
package com.hm.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, the current one filled. A looping pager may report
 * more positions than pages: the current dot is position % page count.
 */
public class ViewPagerIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mPageCount;
    private int mCurrentPage;

    public ViewPagerIndicatorView(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp converted to pixels using the display density.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        // This only adds a listener: the page count must still be set separately, and the current
        // page is not read from the pager until the next selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }
        });
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        // The width depends on the count, so layout is redone as well as drawing.
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setCurrentPage(int page) {
        // Example: with 3 pages, position 7 gives dot 1; with no pages, the dot is 0.
        mCurrentPage = mPageCount > 0 ? page % mPageCount : 0;
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot four radii wide, its diameter plus one radius of gap on each side;
        // resolveSize then fits this to the parent's limits.
        int width = (int) (mPageCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mRadius * 4;
        // Starts at the centre of the first slot, so the row is centred in the actual width even
        // if that differs from the measured width.
        float x = (getWidth() - mPageCount * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
