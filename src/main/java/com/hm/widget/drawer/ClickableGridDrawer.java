/*
 * A ClickableDrawer subclass that shows a GridView of items or, when the adapter is null or empty,
 * a message instead. The views are looked up after inflation, so the setters require
 * onFinishInflate to have run.
 */
package com.hm.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hm.R;

/**
 * Clickable drawer whose content is a grid of items; when the adapter is empty it shows the
 * no-content message instead.
 */
public class ClickableGridDrawer extends ClickableDrawer {

    private GridView mGrid;
    private TextView mNoContentMessage;

    public ClickableGridDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGrid = (GridView) findViewById(R.id.clickable_grid_drawer_gridview);
        mNoContentMessage = (TextView) findViewById(R.id.clickable_grid_drawer_textview_no_content);
    }

    public void setNoContentMessage(String message) {
        mNoContentMessage.setText(message);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        mGrid.setAdapter(adapter);
        // Null and zero items are treated alike, so an adapter with 0 items shows only the
        // message.
        boolean empty = adapter == null || adapter.getCount() == 0;
        // Grid and message are always set to opposite states, so exactly one of them is visible.
        mGrid.setVisibility(empty ? GONE : VISIBLE);
        mNoContentMessage.setVisibility(empty ? VISIBLE : GONE);
    }

    @Override
    public void resetPressedStates() {
        // Only the grid's current child views are visited.
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            View child = mGrid.getChildAt(i);
            if (child instanceof DrawerItem) {
                ((DrawerItem) child).reset();
            }
        }
    }

    @Override
    public void setContentLayoutAnimation(LayoutAnimationController layoutAnimationController) {
        // The animation applies to the grid only; the message has none.
        mGrid.setLayoutAnimation(layoutAnimationController);
    }
}
