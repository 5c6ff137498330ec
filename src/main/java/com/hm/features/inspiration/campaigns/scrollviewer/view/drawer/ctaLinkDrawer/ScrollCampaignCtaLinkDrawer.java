/*
 * A bottom drawer listing CTA links in a CmsCtaLinkDrawer. To open, the container slides up over
 * an overlay that fades in; to close, the reverse. openDrawer and closeDrawer check mDrawerState,
 * set Opening or Closing at once and Open or Closed when the slide ends, reporting each step to
 * the DrawerListener. Views are looked up in onFinishInflate, so every other method needs the
 * drawer to be inflated from a layout with these ids first.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.cta.ctalist.CmsCtaLinkDrawer;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;

import java.util.List;

public class ScrollCampaignCtaLinkDrawer extends RelativeLayout {

    private CmsCtaLinkDrawer mCtaLinksContainer;
    private View mDrawerContainerView;
    private View mOverlayView;
    private DrawerListener mDrawerListener;
    private DrawerState mDrawerState = DrawerState.Closed;
    private List<CtaModel> mCTAButtonModels;

    public ScrollCampaignCtaLinkDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDrawerContainerView = findViewById(R.id.clickable_drawer_container);
        mOverlayView = findViewById(R.id.clickable_drawer_overlay);
        mCtaLinksContainer = (CmsCtaLinkDrawer) findViewById(R.id.cta_link_container);
        // Dividers are drawn only between links, not before the first or after the last.
        mCtaLinksContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Only Open or Opening drawers close. The container slides down by its measured height while
     * the overlay fades out; the view becomes GONE, and the state Closed, only when the slide
     * ends.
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
     * Only Closed or Closing drawers open. The unspecified measure gives the container a height
     * even when it was GONE. The container is then placed that far down, for example 200 px for a
     * 200 px container, and slides to 0. Opening during Closing jumps back to fully hidden first.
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
     * Every transition passes through here, so the listener gets the transitional states as well
     * as the final ones.
     */
    private void setDrawerState(DrawerState drawerState) {
        this.mDrawerState = drawerState;
        if (this.mDrawerListener != null) {
            this.mDrawerListener.onDrawerStateChanged(drawerState);
        }
    }

    public boolean isClosed() {
        return mDrawerState == DrawerState.Closed;
    }

    public boolean isOpen() {
        return mDrawerState == DrawerState.Open;
    }

    public boolean isClosing() {
        return mDrawerState == DrawerState.Closing;
    }

    public boolean isOpening() {
        return mDrawerState == DrawerState.Opening;
    }

    /**
     * Keeps the list and hands the same list to the link container, which builds the links.
     */
    public void setContent(List<CtaModel> modelList) {
        mCTAButtonModels = modelList;
        mCtaLinksContainer.setContent(mCTAButtonModels);
    }
}
