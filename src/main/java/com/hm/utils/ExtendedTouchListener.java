package com.hm.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A touch listener that extends the default functionality to be more user friendly.
 */
public class ExtendedTouchListener implements View.OnTouchListener {

    /**
     * Amount of milliseconds that needs to pass for a press action to be recognized as long press.
     */
    public static final long LONGPRESS_DELAY = 800;

    /**
     * The radius in which the fingertip can either move to or away from to be recognized as long
     * press. If the finger tip moves further away from the origin point when a long press action
     * was registered, will cancel the event from being repeated.
     */
    private static final int LONGPRESS_RADIUS = 20;

    /**
     * Delay added to the post release actions if the release was considered as quick press. This
     * delay will allow to see the effect of the touch.
     */
    private static final int QUICK_PRESS_DELAY = 100;

    private Runnable mOnTouchedRunnable;
    private Runnable mOnReleasedRunnable;
    private Runnable mOnCancelledRunnable;
    private View.OnClickListener mOnClickListener;
    private Runnable mOnLongpressRunnable;
    private Runnable mOnClickRunnable;
    private View mView;
    private TimerTask mLongpressTimerTask;
    private TimerTask mOnTouchedTimerTask;
    private int mDownX;
    private int	mDownY;
    private long mOnTouchedDelay;
    private boolean mDisabled;
    private boolean mStillListening;

    /**
     * Main handler for all the UI related code to be executed in the main UI Thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Main timer that will be taking care of all the timers created in this class. Having a static
     * timer will improve the performance of the use of all the touch listeners and also will prevent
     * the creation of multiple Threads when there is not user interaction.
     */
    private static final Timer TIMER = new Timer("ExtendedTouchTimer");

    /**
     * The release action doubles as the cancel action for this constructor.
     */
    public ExtendedTouchListener(Runnable onTouched, Runnable onReleased, View.OnClickListener onClickListener) {
        this(onTouched, onReleased, onReleased, onClickListener, null);
    }

    public ExtendedTouchListener(Runnable onTouched, Runnable onReleased, Runnable onCancelled, View.OnClickListener onClickListener) {
        this(onTouched, onReleased, onCancelled, onClickListener, null);
    }

    public ExtendedTouchListener(Runnable onTouched, Runnable onReleased, Runnable onCancelled, View.OnClickListener onClickListener, Runnable onLongpress) {
        mOnTouchedRunnable = onTouched;
        mOnReleasedRunnable = onReleased;
        mOnCancelledRunnable = onCancelled;
        mOnClickListener = onClickListener;
        mOnLongpressRunnable = onLongpress;
        // mView is read when the click runs, so it is the view of the latest touch event.
        mOnClickRunnable = new Runnable() {
            @Override
            public void run() {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mView);
                }
            }
        };
    }

    /**
     * Sets the delay in milliseconds before the touched action is posted after a press.
     */
    public void setOnPressDelay(long delay) {
        mOnTouchedDelay = delay;
    }

    public void setEnabled(boolean e) {
        mDisabled = !e;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mView = view;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mDisabled) {
                    if (mOnLongpressRunnable != null) {
                        mDownX = (int)event.getX();
                        mDownY = (int)event.getY();
                        // The long press fires on the TIMER thread, so it clears listening state
                        // there and posts the callback to the UI thread; the release path then
                        // does nothing.
                        mLongpressTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Clearing this flag makes the following ACTION_UP skip the
                                // release and click callbacks.
                                mStillListening = false;
                                UI_HANDLER.post(mOnLongpressRunnable);
                                mLongpressTimerTask = null;
                            }
                        };
                        TIMER.schedule(mLongpressTimerTask, LONGPRESS_DELAY);
                    }
                    if (mOnTouchedRunnable != null) {
                        // A positive delay defers the touched feedback so a scroll that cancels
                        // quickly shows no press effect.
                        if (mOnTouchedDelay > 0) {
                            mOnTouchedTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    UI_HANDLER.post(mOnTouchedRunnable);
                                    mOnTouchedTimerTask = null;
                                }
                            };
                            TIMER.schedule(mOnTouchedTimerTask, mOnTouchedDelay);
                        } else {
                            UI_HANDLER.post(mOnTouchedRunnable);
                        }
                    }
                    // Returning true from ACTION_DOWN is what makes the view receive the rest of
                    // the gesture.
                    mStillListening = true;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mStillListening) {
                    if (mLongpressTimerTask != null) {
                        mLongpressTimerTask.cancel();
                        mLongpressTimerTask = null;
                    }
                    int delay = 0;
                    // A pending touched task means the finger lifted before the press delay
                    // elapsed; the touched action is posted at once and release and click wait
                    // QUICK_PRESS_DELAY (100 ms) so the effect is visible.
                    if (mOnTouchedTimerTask != null) {
                        mOnTouchedTimerTask.cancel();
                        mOnTouchedTimerTask = null;
                        if (mOnTouchedRunnable != null) {
                            delay = QUICK_PRESS_DELAY;
                            UI_HANDLER.post(mOnTouchedRunnable);
                        }
                    }
                    if (mOnReleasedRunnable != null) {
                        UI_HANDLER.postDelayed(mOnReleasedRunnable, delay);
                    }
                    if (mOnClickListener != null) {
                        UI_HANDLER.postDelayed(mOnClickRunnable, delay);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStillListening) {
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    if (mOnLongpressRunnable != null) {
                        // Leaving a 20 pixel box around the down point, for example moving from x
                        // 50 to x 71, stops the long press but not the press itself.
                        if (x < mDownX - LONGPRESS_RADIUS || x > mDownX + LONGPRESS_RADIUS ||
                                y < mDownY - LONGPRESS_RADIUS || y > mDownY + LONGPRESS_RADIUS) {
                            if (mLongpressTimerTask != null) {
                                mLongpressTimerTask.cancel();
                                mLongpressTimerTask = null;
                            }
                        }
                    }
                    // Coordinates are relative to the view, so leaving its bounds ends the press
                    // and posts the cancelled action instead of release.
                    if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
                        mStillListening = false;
                        if (mLongpressTimerTask != null) {
                            mLongpressTimerTask.cancel();
                            mLongpressTimerTask = null;
                        }
                        // Unlike the other cancel paths, the field keeps the cancelled task, so a
                        // later ACTION_UP would see it as non-null only if listening were true,
                        // which it no longer is.
                        if (mOnTouchedTimerTask != null) {
                            mOnTouchedTimerTask.cancel();
                        }
                        if (mOnCancelledRunnable != null){
                            UI_HANDLER.post(mOnCancelledRunnable);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                if (mStillListening) {
                    mStillListening = false;
                    if (mLongpressTimerTask != null) {
                        mLongpressTimerTask.cancel();
                        mLongpressTimerTask = null;
                    }
                    if (mOnTouchedTimerTask != null) {
                        mOnTouchedTimerTask.cancel();
                        mOnTouchedTimerTask = null;
                    }
                    if (mOnCancelledRunnable != null){
                        UI_HANDLER.post(mOnCancelledRunnable);
                    }
                }
                break;
        }
        return mStillListening;
    }

    /**
     * Lets callers end an active press from outside, for example when a parent starts scrolling;
     * it has no effect after release or cancel.
     */
    public void cancelPress() {
        if (mStillListening) {
            mStillListening = false;
            if (mLongpressTimerTask != null) {
                mLongpressTimerTask.cancel();
                mLongpressTimerTask = null;
            }
            if (mOnTouchedTimerTask != null) {
                mOnTouchedTimerTask.cancel();
                mOnTouchedTimerTask = null;
            }
            if (mOnCancelledRunnable != null) {
                UI_HANDLER.post(mOnCancelledRunnable);
            }
        }
    }

}
