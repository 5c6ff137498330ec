/*
 * Reserves a strip below each CMS row whose model asks for a divider, through getItemOffsets, and
 * paints the line into that strip in onDraw. Both go through the same test, so the reserved space
 * and the drawn line always match.
 */
package com.hm.cms.component.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hm.R;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.view.CmsPageAdapter;
import com.hm.cms.view.CmsPageComponentView;

/**
 * Draws a thin line under each CMS list item whose model asks for a bottom divider.
 */
public class CmsDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public CmsDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.cms_divider_color));
        // The height is the display density rounded, at least 1 pixel: density 2.625 gives 3,
        // density 0.75 gives 1.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset; the line fills exactly that reserved strip.
        outRect.set(0, 0, 0, hasBottomDivider(view) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only the children laid out at the moment are visited, which is enough because only they
        // are on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasBottomDivider(child)) {
                int top = child.getBottom();
                // Drawn from the child's bottom edge down through the strip, across the child's
                // full width.
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + mHeight, mPaint);
            }
        }
    }

    private static boolean hasBottomDivider(View view) {
        CmsPageComponentView componentView = null;
        // Debug wrappers are unwrapped to the component view inside them; any other kind of view
        // gets no divider.
        if (view instanceof CmsPageAdapter.DebugView) {
            componentView = ((CmsPageAdapter.DebugView) view).getContentView();
        } else if (view instanceof CmsPageComponentView) {
            componentView = (CmsPageComponentView) view;
        }
        if (componentView == null) {
            return false;
        }
        CmsPageComponent model = componentView.getModel();
        // A row whose model is not set yet gets no divider.
        return model != null && model.hasBottomDivider();
    }
}
