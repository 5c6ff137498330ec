package com.hm.widget.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.ReducedAnimationListener;

/**
 * Drawer opened by tapping a handle that shows while closed, and closed by tapping the real handle
 * or anywhere outside.
 */
public abstract class ClickableDrawer extends RelativeLayout {

    public static final int STATE_DRAWER_CLOSED = 0;

    public static final int STATE_DRAWER_ANIMATING = 1;

    public static final int STATE_DRAWER_OPEN = 2;

    public interface DrawerStateChangedListener {

        /**
         * Called when the drawer is opened, closed or changes the animation state
         *
         * @param oldState  the state the drawer was in before the change
         * @param newState  the state the drawer is in after the change
         */
        void drawerStateChanged(int oldState, int newState);
    }

    /* XML layout elements */
    private View mContent;

    private ImageView mHandleIcon;

    private View mDimBackground;

    private View mHandle;

    private View mFakeHandle;

    private Drawer mDrawer;

    /* Animations for drawer and handle */
    private TranslateAnimation mInitDrawerAnim;
    private RotateAnimation mOpenArrowAnim;
    private RotateAnimation mCloseArrowAnim;
    private TranslateAnimation mCloseDrawerAnim;
    private TranslateAnimation mOpenDrawerAnim;

    private DrawerStateChangedListener mListener;
    private int mState = STATE_DRAWER_CLOSED;
    private boolean mAnimateHandleIcon;

    private boolean mHideFakeHandle;
    /**
     * Extra distance added to the closed position so a hidden fake handle goes off screen as well.
     */
    private int mYOffset = 0;
    private int mCurrentContentHeight = 0;

    public ClickableDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero-offset placeholder until the first layout builds the real animations from measured
        // sizes.
        mInitDrawerAnim = new TranslateAnimation(0, 0, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDrawer = ((Drawer) findViewById(R.id.clickable_drawer_drawer));
        // Views are looked up here because the children only exist once inflation has finished.
        mDrawer.init(this);

        mHandle = findViewById(R.id.clickable_drawer_layout_handle);
        mHandle.setOnClickListener(mHandleClickListener);

        mDimBackground = findViewById(R.id.dimmed_back);

        mFakeHandle = findViewById(R.id.clickable_drawer_layout_fake_handle);
        mFakeHandle.setOnClickListener(mFakeHandleClickListener);

        mHandleIcon = (ImageView) findViewById(R.id.clickable_drawer_imageview_handle_icon);
        mContent = findViewById(R.id.clickable_drawer_viewgroup_content);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHideFakeHandle) {
            // With hideWhenClosed the closed drawer sits lower by the fake handle's height, so
            // that handle is covered as well.
            mYOffset = mFakeHandle.getHeight();
        }

        // Offsets depend on the content height, so the animations are rebuilt whenever it changes,
        // not only when bounds change.
        if (changed || mCurrentContentHeight != mContent.getHeight()) {
            updateAnimations();
        }
        // Each layout while closed pins the drawer at the closed offset again, because the new
        // layout would otherwise show it in place.
        if (isClosed()) {
            mFakeHandle.setVisibility(mHideFakeHandle ? INVISIBLE : VISIBLE);
            mDrawer.startAnimation(mInitDrawerAnim);
            mState = STATE_DRAWER_CLOSED;
        }
    }

    /**
     * Sets the graphics for the handle and specifies whether the handle should be animated or not
     *
     * @param resource          res ID of the graphics
     * @param animateHandleIcon true to animate the handle
     */
    public void setIcon(int resource, boolean animateHandleIcon) {
        // Both handles get the same icon so the closed and open handles look alike.
        ImageView icon = (ImageView) findViewById(R.id.clickable_drawer_imageview_handle_icon);
        ImageView fakeIcon = (ImageView) findViewById(R.id.clickable_drawer_imageview_fake_handle_icon);
        icon.setImageResource(resource);
        fakeIcon.setImageResource(resource);
        mAnimateHandleIcon = animateHandleIcon;
    }

    /**
     * Sets the label of the handle to the supplied text
     *
     * @param text the new text of the handle
     */
    public void setText(String text) {
        TextView handleTextView = (TextView) findViewById(R.id.clickable_drawer_textview_handle_text);
        TextView fakeHandleTextView = (TextView) findViewById(R.id.clickable_drawer_textview_fake_handle_text);
        handleTextView.setText(text);
        fakeHandleTextView.setText(text);
    }

    /**
     * Instructs the drawer to hide itself completely, including the handle, when closed.
     */
    public void hideWhenClosed() {
        mHideFakeHandle = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While open, a touch anywhere on this layout closes the drawer and is consumed; while
        // animating it goes on as usual.
        if (mState == STATE_DRAWER_OPEN) {
            closeDrawer();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called to refresh the animations on layout
     */
    private void updateAnimations() {

        mCurrentContentHeight = mContent.getHeight();

        // Zero-duration animation that fills before and after, keeping the drawer parked at the
        // closed offset.
        mInitDrawerAnim = new TranslateAnimation(0, 0,
            mCurrentContentHeight + mYOffset,
            mCurrentContentHeight + mYOffset);
        mInitDrawerAnim.setDuration(0);
        mInitDrawerAnim.setFillBefore(true);
        mInitDrawerAnim.setFillAfter(true);
        mInitDrawerAnim.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mState = STATE_DRAWER_CLOSED;
                mFakeHandle.setVisibility(mHideFakeHandle ? INVISIBLE : VISIBLE);
                mHandle.setVisibility(INVISIBLE);
                mDimBackground.setVisibility(GONE);
            }
        });
        // Pivots are local to the icon, so it rotates about its centre between 0 and 90 degrees.
        float px = mHandleIcon.getMeasuredWidth() / 2.0f;
        float py = mHandleIcon.getMeasuredHeight() / 2.0f;
        mOpenArrowAnim = new RotateAnimation(0.0f, 90.0f, px, py);
        mOpenArrowAnim.setDuration(500);
        mOpenArrowAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        mOpenArrowAnim.setFillAfter(true);

        mCloseArrowAnim = new RotateAnimation(90.0f, 0.0f, px, py);
        mCloseArrowAnim.setDuration(500);
        mCloseArrowAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        mCloseArrowAnim.setFillAfter(true);

        // With no measured content yet the drawer slides in from the layout's bottom coordinate.
        if (mCurrentContentHeight != 0) {
            mOpenDrawerAnim = new TranslateAnimation(0, 0, mCurrentContentHeight + mYOffset, 0);
        } else {
            mOpenDrawerAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, getBottom(),
                Animation.RELATIVE_TO_SELF, 0.0f);
        }
        mOpenDrawerAnim.setDuration(500);
        mOpenDrawerAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        // Filling before and after holds the drawer at the start offset until the slide starts and
        // at the end offset once it stops.
        mOpenDrawerAnim.setFillBefore(true);
        mOpenDrawerAnim.setFillAfter(true);
        mOpenDrawerAnim.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setState(STATE_DRAWER_OPEN);
            }
        });

        mCloseDrawerAnim = new TranslateAnimation(0, 0, 0, mCurrentContentHeight + mYOffset);
        mCloseDrawerAnim.setDuration(500);
        mCloseDrawerAnim.setInterpolator(new DecelerateInterpolator(2.0f));
        mCloseDrawerAnim.setFillBefore(true);
        mCloseDrawerAnim.setFillAfter(true);
        mCloseDrawerAnim.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility changes run only after the slide finishes, so the handle and dim
                // layer stay in view while it moves.
                setState(STATE_DRAWER_CLOSED);
                mFakeHandle.setVisibility(mHideFakeHandle ? INVISIBLE : VISIBLE);
                mHandle.setVisibility(INVISIBLE);
                mDimBackground.setVisibility(GONE);
            }
        });
    }

    /**
     * Updates the state of the ClickableDrawer and notifies the DrawerStateChangedListener
     */
    private void setState(int newState) {
        // The listener gets the old and the new state; it is called before mState changes, so
        // getState still returns the old one inside the call.
        if (mListener != null) {
            mListener.drawerStateChanged(mState, newState);
        }
        mState = newState;
    }

    public int getState() {
        return mState;
    }

    public boolean isOpen() {
        return mState == STATE_DRAWER_OPEN;
    }

    public boolean isClosed() {
        return mState == STATE_DRAWER_CLOSED;
    }

    /**
     * @return the animation that moves the ClickableDrawer to the closed position.
     */
    public TranslateAnimation getClosedDrawerAnim() {
        return mInitDrawerAnim;
    }

    /**
     * Sets a new adapter for the drawer's content
     */
    public abstract void setAdapter(BaseAdapter adapter);

    /**
     * Opens up the drawer
     */
    public void openDrawer() {
        // Ignored unless fully closed, so taps during an animation cannot restart it.
        if (isClosed()) {
            setState(STATE_DRAWER_ANIMATING);
            if (mAnimateHandleIcon) {
                mHandleIcon.startAnimation(mOpenArrowAnim);
            }
            mDimBackground.startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_overlay));
            mDrawer.startAnimation(mOpenDrawerAnim);
            // Overlay and real handle become visible at the start of the opening; when closing
            // they are hidden only in the end callback.
            mDimBackground.setVisibility(VISIBLE);
            mHandle.setVisibility(VISIBLE);
            mFakeHandle.setVisibility(INVISIBLE);
            invalidate();
        }
    }

    /**
     * Closes the drawer
     */
    public void closeDrawer() {
        // Only an open drawer can close; taps while animating are ignored.
        if (isOpen()) {
            setState(STATE_DRAWER_ANIMATING);
            if (mAnimateHandleIcon) {
                mHandleIcon.startAnimation(mCloseArrowAnim);
            }
            mDimBackground.startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_overlay));
            mDrawer.startAnimation(mCloseDrawerAnim);
        }
    }

    /**
     * Tell the drawer not to draw its children.
     * This does however not hide the drawer itself from the user and thus it will still
     * be possible to interact with it, to hide it from the user as well, set it's visibility
     * to GONE. <br>
     * In order to re-show the drawer, call <code>ClickableDrawer.show()</code>
     */
    public void hide() {
        // Skips drawing the children only; touch handling stays as it was.
        mHiding = true;
    }

    public void show() {
        mHiding = false;
    }

    private boolean mHiding;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mHiding) {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Called to reset the state of any pressed child elements
     */
    public abstract void resetPressedStates();

    public void setHandleClickable(boolean clickable) {
        mFakeHandle.setClickable(clickable);
    }

    public boolean isHandleClickable() {
        return mFakeHandle.isClickable();
    }

    public void setHandleEnabled(boolean enabled) {
        mFakeHandle.setEnabled(enabled);
    }

    private View.OnClickListener mHandleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDrawer();
        }
    };

    private View.OnClickListener mFakeHandleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDrawer();
        }
    };

    /**
     * Set the DrawerStateChangedListener to be notified about states
     */
    public void setDrawerStateChangedListener(DrawerStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the layout animation for the container that wraps content.
     */
    public abstract void setContentLayoutAnimation(LayoutAnimationController layoutAnimationController);

}
