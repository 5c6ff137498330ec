/*
 * Custom club list item that shows one compact row view per BonusRow inside a container, hiding
 * the first row's divider so dividers appear only between rows. The constructor reads a padding
 * dimension, and onFinishInflate looks up the background view. The pressed-state methods swap the
 * background drawable on that view and then reapply the padding.
 */
package com.hm.features.myhm.club.bonus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.features.myhm.club.ClubItem;

import java.util.ArrayList;

/**
 * Custom view for club item: Bonus
 */
public class BonusItem extends ClubItem {

    private Context mContext;

    /**
     * Vertical padding in pixels, reapplied after each background change because setting a
     * background resource can replace the view's padding with the drawable's own.
     */
    private int mPadding;
    /**
     * Found in onFinishInflate, so it stays null until inflation finishes; the pressed-state
     * methods rely on it being set.
     */
    private View mBackground;

    public BonusItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Values

        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.my_shopping_item_padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Background

        mBackground = findViewById(R.id.my_hm_club_item_bonus_layout_bg);
    }

    public void populate(ArrayList<BonusRow> bonusRows) {

        /* Rewards
         */
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.my_hm_club_item_bonus_layout_bonus_container);
        // Cleared first so that repeated populate calls replace the rows instead of appending to
        // them.
        containerLayout.removeAllViews();

        /* Populate container with child views
         */
        boolean isFirst = true;
        // For three rows, only the first row's divider is set to GONE and the other two keep
        // theirs; an empty list leaves the container empty.
        for (BonusRow bonusRow : bonusRows) {

            // Get view
            View view = bonusRow.getView(mContext);

            // If it's first remove divider view
            if (isFirst) {
                View dividerView = view.findViewById(R.id.my_hm_club_item_bonus_row_view_divider);
                dividerView.setVisibility(View.GONE);

                isFirst = false;
            }

            // Add view to container
            containerLayout.addView(view);
        }

    }

    /**
     * Sets the pressed state for the layout
     */
    private void setPressedState() {
        mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_pressed);
        mBackground.setPadding(0, mPadding, 0, mPadding);
    }

    /**
     * Resets the pressed state for the layout
     */
    public void resetPressedState() {
        mBackground.setBackgroundResource(R.drawable.general_white_bg_with_dropshadow_normal);
        // Restores the normal drawable, then sets the padding again for the reason given at
        // mPadding.
        mBackground.setPadding(0, mPadding, 0, mPadding);
    }
}
