/*
 * A bottom drawer holding a grid of DrawerItem views: to open, its container slides up and the
 * overlay fades in; to close, the reverse. openDrawer and closeDrawer check mDrawerState, set a
 * transitional state at once and the final state when the slide ends, and every change goes
 * through setDrawerState. The child views are found in onFinishInflate, so the drawer must be
 * inflated from a layout with those ids before any other method is used.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.articledrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;
import com.hm.widget.drawer.DrawerItem;

public class ScrollCampaignArticleDrawer extends RelativeLayout {

    private GridView mGrid;
    private View mDrawerContainerView;
    private View mOverlayView;
    private DrawerListener mDrawerListener;
    /**
     * Starts Closed, so the first openDrawer call passes its check.
     */
    private DrawerState mDrawerState = DrawerState.Closed;

    public ScrollCampaignArticleDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGrid = (GridView) findViewById(R.id.clickable_drawer_grid);
        mDrawerContainerView = findViewById(R.id.clickable_drawer_container);
        mOverlayView = findViewById(R.id.clickable_drawer_overlay);
    }

    /**
     * Resets only the grid children currently laid out, and each one must be a DrawerItem or the
     * cast fails.
     */
    public void resetPressedStates() {
        for (int currentChild = 0; currentChild < mGrid.getChildCount(); currentChild++) {
            DrawerItem item = (DrawerItem) mGrid.getChildAt(currentChild);
            item.reset();
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        mGrid.setAdapter(adapter);
    }

    /**
     * Uses the one-and-a-half-row height only when the items do not fit in one row. With a column
     * count of 3, four items get the taller height and three get the one-row height. It reads the
     * adapter's count, so setAdapter must be called first.
     */
    public void updateHeight() {
        if (mGrid.getAdapter().getCount() > getResources().getInteger(R.integer.scroll_campaign_drawer_columns)) {
            setGridHeight(getResources().getDimensionPixelSize(R.dimen.scroll_campaign_article_drawer_one_and_half_row_height));
        } else {
            setGridHeight(getResources().getDimensionPixelSize(R.dimen.scroll_campaign_article_drawer_one_row_height));
        }
    }

    private void setGridHeight(int gridHeight) {
        ViewGroup.LayoutParams layoutParams = mGrid.getLayoutParams();
        layoutParams.height = gridHeight;
        mGrid.setLayoutParams(layoutParams);
    }

    /**
     * Ignored unless Open or Opening. The container slides down by its own measured height, which
     * puts it just out of view, while the overlay fades out. The listener hears Closing at once,
     * then Closed after the view is set to GONE.
     */
    public void closeDrawer() {
        if (isOpen() || isOpening()) {
            mDrawerContainerView.animate().translationY(mDrawerContainerView.getMeasuredHeight()).setDuration(getAnimationDuration()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    setDrawerState(DrawerState.Closed);
                }
            }).start();
            mOverlayView.animate().alpha(0.0f).setDuration(getAnimationDuration()).start();
            setDrawerState(DrawerState.Closing);
        }
    }

    /**
     * Ignored unless Closed or Closing. Measuring with unspecified size gives the container a
     * height even if it was GONE and never laid out. A 300 px container then starts 300 px down
     * and slides to 0. A call made while Closing therefore restarts from fully hidden.
     */
    public void openDrawer() {
        if (isClosed() || isClosing()) {
            setVisibility(VISIBLE);
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int elementToMoveHeight = mDrawerContainerView.getMeasuredHeight();
            mDrawerContainerView.setTranslationY(elementToMoveHeight);
            mDrawerContainerView.animate().translationY(0).setDuration(getAnimationDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setDrawerState(DrawerState.Open);
                        }
                    }).start();
            mOverlayView.animate().alpha(1.0f).setDuration(getAnimationDuration()).start();
            setDrawerState(DrawerState.Opening);
        }
    }

    private int getAnimationDuration() {
        return getResources().getInteger(R.integer.scroll_campaign_drawer_animation_duration);
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.mDrawerListener = drawerListener;
    }

    /**
     * The only place the state changes; the listener, if set, hears every step, including Opening
     * and Closing.
     */
    private void setDrawerState(DrawerState drawerState) {
        this.mDrawerState = drawerState;
        if (this.mDrawerListener != null) {
            this.mDrawerListener.onDrawerStateChanged(drawerState);
        }
    }

    public DrawerState getDrawerState() {
        return mDrawerState;
    }

    public boolean isClosed(){
        return mDrawerState == DrawerState.Closed;
    }

    public boolean isOpen(){
        return mDrawerState == DrawerState.Open;
    }

    public boolean isClosing(){
        return mDrawerState == DrawerState.Closing;
    }

    public boolean isOpening(){
        return mDrawerState == DrawerState.Opening;
    }
}
