/*
 * Extends the support library's drawer toggle drawable with a badge dot in its top-right corner,
 * drawn only while the badge count is positive. Two radii are read once from fraction resources
 * and applied as fractions of the bounds' width. The outer circle is red and the inner one white,
 * both from color resources.
 */
package com.hm.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.hm.R;

public class NavigationDrawerArrowDrawable extends DrawerArrowDrawable {

    private float mBadgeInnerRadius;
    private float mBadgeOuterRadius;

    private int mBadgeCount = 0;

    private int mBadgeInnerColor;
    private int mBadgeOuterColor;

    public NavigationDrawerArrowDrawable(final Context context) {
        super(context);
        // With base and pbase both 1, getFraction returns the raw fraction, e.g. 0.25 stays 0.25,
        // and draw later multiplies it by the width.
        mBadgeInnerRadius = context.getResources().getFraction(R.fraction.navigation_drawer_toggle_badge_inner_radius,
                1,
                1);
        mBadgeOuterRadius = context.getResources().getFraction(R.fraction.navigation_drawer_toggle_badge_outer_radius,
                1,
                1);
        mBadgeInnerColor = context.getResources().getColor(R.color.white);
        mBadgeOuterColor = context.getResources().getColor(R.color.general_red);
    }

    public void setBadgeCount(final int badgeCount) {
        mBadgeCount = badgeCount;
        // The drawable is invalidated so its host redraws it, showing or hiding the badge.
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        if (mBadgeCount > 0) {
            // Draw badge
            final Rect bounds = getBounds();

            // The center sits one outer radius in from the right and top, so the outer circle
            // touches both edges. For example, width 48 and fraction 0.25 give center (36, 12) and
            // radius 12. Both axes scale by width.
            final float centerX = (1 - mBadgeOuterRadius) * bounds.width();
            final float centerY = mBadgeOuterRadius * bounds.width();

            final Paint badgePaint = new Paint();
            badgePaint.setAntiAlias(true);

            // The outer circle is painted first, and the smaller inner circle is drawn over it,
            // leaving a ring.
            badgePaint.setColor(mBadgeOuterColor);
            canvas.drawCircle(centerX, centerY, mBadgeOuterRadius * bounds.width(), badgePaint);

            badgePaint.setColor(mBadgeInnerColor);
            canvas.drawCircle(centerX, centerY, mBadgeInnerRadius * bounds.width(), badgePaint);
        }
    }
}
