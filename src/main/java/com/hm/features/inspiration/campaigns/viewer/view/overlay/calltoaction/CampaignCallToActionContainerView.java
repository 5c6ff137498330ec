/*
 * Creates one CampaignCallToActionView per call-to-action model, and answers gestures handed in by
 * its owner by hit-testing the children's current bounds. onDown marks the child under the finger
 * pressed. onTap clears every pressed state and clicks the child under the tap. cancelTap clears
 * pressed states when a gesture ends without a tap. The children searched are the views held in
 * mOverlayItemViews.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.calltoaction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.base.CampaignOverlayItemContainerView;

/**
 * Holds the call-to-action buttons of a campaign page at their places on the image. The page gets
 * the touches first and hands them on: a tap on a button opens its link, a press shows the
 * button pressed until the tap ends or is cancelled.
 */
public class CampaignCallToActionContainerView extends CampaignOverlayItemContainerView<CallToActionModel> {

    /**
     * Reused for every hit test, so a touch allocates no new Rect.
     */
    private final Rect mHitRect = new Rect();

    public CampaignCallToActionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignCallToActionContainerView(Context context) {
        super(context);
    }

    @Override
    public View createViewForModel(CallToActionModel model) {
        CampaignCallToActionView callToActionView = new CampaignCallToActionView(getContext(), null);
        callToActionView.setCallToActionModel(model);
        callToActionView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        return callToActionView;
    }

    /** Opens the link of the button under the tap; false when the tap hits none. */
    public boolean onTap(MotionEvent e) {
        View hit = findViewAt(e);
        // Pressed states are cleared before the click, so even a tap that hits nothing releases a
        // button that onDown pressed.
        cancelTap();
        if (hit != null) {
            hit.performClick();
            return true;
        }
        return false;
    }

    /** Shows the button under the finger pressed; false when it is on none. */
    public boolean onDown(MotionEvent e) {
        View hit = findViewAt(e);
        if (hit != null) {
            hit.setPressed(true);
            return true;
        }
        return false;
    }

    public void cancelTap() {
        for (View view : mOverlayItemViews) {
            view.setPressed(false);
        }
    }

    private View findViewAt(MotionEvent e) {
        // Children are checked in list order and the first box that contains the point wins, so of
        // two overlapping buttons the earlier one gets the touch.
        for (View view : mOverlayItemViews) {
            int left = (int) view.getX();
            int top = (int) view.getY();
            // getX and getY include translation, so the box follows a moved view. The event must
            // be in this container's coordinates. Casting truncates, so a touch at x 10.7 is
            // tested as 10.
            mHitRect.set(left, top, left + view.getWidth(), top + view.getHeight());
            if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                return view;
            }
        }
        return null;
    }
}
