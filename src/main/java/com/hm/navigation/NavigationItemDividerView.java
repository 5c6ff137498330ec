package com.hm.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.hm.R;

/**
 * View used for dividing navigation menu items
 */
@SuppressLint("AppCompatCustomView")
public class NavigationItemDividerView extends ImageView {

    private static final int DIVIDER_PADDING_DP = 8;

    /**
     * The 8dp padding is turned into pixels and truncated. At density 2.75 it is 22 px above and
     * below, at 1.5 it is 12 px.
     */
    public NavigationItemDividerView(final Context context) {
        super(context);
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.divider_soft));

        // Add top and bottom padding for more vertical space
        final int topAndBottomDividerPaddingPx = (int) (context.getResources().getDisplayMetrics().density
                * DIVIDER_PADDING_DP);

        setPadding(0, topAndBottomDividerPaddingPx, 0, topAndBottomDividerPaddingPx);
    }
}
