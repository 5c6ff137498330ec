/*
 * Turns touches on an overlay view into either a horizontal swipe-to-dismiss or a tap. A down
 * event records raw screen coordinates and starts a VelocityTracker. Moves beyond the touch slop
 * switch into swiping, which drags and fades the view. On up, a far enough drag or a fast enough
 * fling animates the view off screen and calls onDismiss. A shorter swipe springs back, and a
 * touch that never swiped is delivered as onClick on the OverlayComponent under the down point.
 * Every up or cancel that had a tracker clears the per-gesture state.
 */
package com.hm.cms.component.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class OverlayTouchListener implements View.OnTouchListener {

    /**
     * Multiplier applied to the system minimum fling velocity for catching a quick swipe
     */
    private static final int MIN_FLING_VELOCITY_FACTOR = 8;

    /**
     * This constant represents alpha level for overlay when view is swiping
     */
    private static final float ALPHA_MIN_LEVEL = 0.5f;

    /**
     * The system touch slop in pixels. A horizontal drag must exceed it before the gesture counts
     * as a swipe.
     */
    private int mSlop;

    private long mAnimationTime;

    private int mMinFlingVelocity;

    /**
     * Together with the minimum, this bounds the horizontal speeds, in pixels per second, that
     * count as a dismissing fling.
     */
    private int mMaxFlingVelocity;

    /**
     * View with overlay
     */
    private View mView;

    private float mDownX;

    private float mDownY;

    /**
     * It is used to calculate the swiping gesture and movement
     */
    private VelocityTracker mVelocityTracker;

    private boolean mSwiping;

    /**
     * Listener
     */
    private OverlayTouchCallbacks mCallback;

    /**
     * Starts at 1 so the alpha and dismiss math never divides by zero before layout. onTouch keeps
     * rereading the real width while it is below 2.
     */
    private int mViewWidth = 1;

    /**
     * Set only by findClickedView during an up event with no swipe. It is cleared just before each
     * search.
     */
    private View mClickedView;

    /**
     * Callbacks for dismissing the overlay and clicking on it
     */
    public interface OverlayTouchCallbacks {

        /**
         * called when the overlay is swiped away
         */
        void onDismiss();

        /**
         * called with the overlay component that was tapped
         */
        void onClick(View view);

    }

    /**
     * Constructor for class
     * @param view of overlay
     */
    public OverlayTouchListener(View view, OverlayTouchCallbacks callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());

        mSlop = vc.getScaledTouchSlop();

        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * MIN_FLING_VELOCITY_FACTOR;

        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        mAnimationTime = view.getContext().getResources().
                getInteger(android.R.integer.config_shortAnimTime);

        mView = view;

        mCallback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                //get x position
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();

                setPressed(true, motionEvent.getX(), motionEvent.getY());

                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(motionEvent);

                // Returning true claims the gesture, so the later move, up and cancel events are
                // delivered to this listener.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                view.setPressed(false);

                boolean dismiss = false;
                boolean dismissRight = false;

                // Without a tracker, no down event started this gesture, so the whole up handling
                // is skipped, including the reset.
                if (mVelocityTracker == null) {
                    break;
                }

                // Both X values are raw screen coordinates.
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocity in pixels per second, to match the ViewConfiguration
                // fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());

                // The distance test runs first. With a width of 1000, a swipe more than 500 pixels
                // either way dismisses regardless of speed, and the sign of deltaX picks the side.
                // Both tests require mSwiping, so a fast tap that never passed the slop is never a
                // dismiss.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }

                if (dismiss) {
                    // The view slides a full width toward the swipe side while fading to 0, and it
                    // only becomes GONE when the animation ends.
                    mView.animate().
                            translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mView.setVisibility(View.GONE);
                                }
                            });
                    // The callback runs right away, without waiting for the exit animation.
                    mCallback.onDismiss();
                } else if (mSwiping) {
                    overlayReturnToOriginAnimation();
                } else {
                    //delegate click action to view element
                    mClickedView = null;
                    // The search uses the down coordinates and not the up coordinates, so a tap
                    // counts for the component it started on.
                    findClickedView(mView);
                    if (mClickedView != null) {
                        mCallback.onClick(mClickedView);
                    }
                }
                // Only reached when a tracker existed. It recycles the tracker and ends the swipe,
                // so the next gesture needs a fresh down.
                resetOverlayContainer();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // A cancelled gesture never dismisses or clicks. The view just animates back to
                // full opacity at its origin.
                overlayReturnToOriginAnimation();
                resetOverlayContainer();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);

                float deltaX = motionEvent.getRawX() - mDownX;

                //if user swipe the view, let him to continue it
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    // This stops ancestors such as a scrolling parent from intercepting the rest
                    // of the gesture once the swipe has begun.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // The view gets a copy of the event turned into ACTION_CANCEL, so its own
                    // pressed or click handling is abandoned while the swipe continues. The copy
                    // is recycled right after.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance and is clamped to 0.5. With a width of
                    // 1000, a drag of 200 gives 1 - 0.4 = 0.6, and a drag of 300 would give 0.4
                    // but is clamped to 0.5.
                    mView.setAlpha(Math.max(ALPHA_MIN_LEVEL, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Moves are consumed only while swiping. Before the slop is passed they return
                    // false.
                    return true;
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Animates the overlay back to its origin position
     */
    private void overlayReturnToOriginAnimation() {
        mView.animate().
                translationX(0).
                alpha(1).
                setDuration(mAnimationTime).
                setListener(null);
    }

    /**
     * Reset the overlay container
     */
    private void resetOverlayContainer() {
        // Callers must ensure the tracker is non-null. Both call sites return early when it is
        // null. mDownY is not reset here, and the next down event overwrites it.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mSwiping = false;
    }

    /**
     * Find view for delegating click action
     * @param view
     */
    private void findClickedView(View view) {
        // The search goes depth first and does not descend into an OverlayComponent. When several
        // components contain the point, the last one visited wins.
        if (view instanceof OverlayComponent) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The down point is a raw screen coordinate, so it is compared with the view's
            // on-screen location. The strict inequalities exclude points exactly on an edge.
            if (mDownX > location[0] && mDownX < location[0] + view.getWidth()
                    && mDownY > location[1] && mDownY < location[1] + view.getHeight()) {
                mClickedView = view;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                findClickedView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Set pressed state for view
     * @param pressed
     * @param x
     * @param y
     */
    private void setPressed(boolean pressed, float x, float y) {
        // Only the pressed case does anything. Release is handled directly on the view in the up
        // event.
        if (pressed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mView.drawableHotspotChanged(x, y);
            }
            mView.setPressed(pressed);
        }
    }

}
