package com.hm.widget.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.hm.utils.DebugUtils;

import java.util.ArrayList;

/**
 * Slider that scrolls vertically
 * 
 */
public abstract class VerticalSlider extends ViewGroup {

    // Animation
    // px/s to px/frame at 30fps
    private static final float PX_PER_SECOND_TO_PX_PER_FRAME = 1.0f / 30.0f;
    // Per-frame damping factor of the speed when free flinging
    private static final float ACCELERATION = 0.3f;
    // Pull of the offset back towards zero
    private static final double ZERO_POINT_GRAVITY = 0.24;
    // Offset (px) beyond which the slider intercepts touch events from its
    // children
    private static final int MAX_TRAVEL_BEFORE_SLIDER_TAKES_OVER = 40;
    /**
     * Speed (px/frame) above which a fling moving away from the centre is left undamped and
     * unpulled, so it can carry to the next slide.
     */
    private static final int MIN_SPEED_FOR_LONG_FLING = 20;
    // Factor applied to the offset when a touch event is ignored
    private static final float RESTING_GRAVITY_ON_IGNORE = .8f;
    // Insist on snapping back if we are out of this range (pixels)
    private static final int MAX_SNAPPING_OFFSET = 2;
    // Insist on snapping back if we are moving less than this speed (px/frame)
    private static final int MAX_SNAPPING_SPEED = 20;
    // The "ideal" frametime, used to calibrate the physics on different
    // environments
    private static final float IDEAL_FRAMETIME = 62.0f;
    // When rubberbanding (after end of data), reduce the accepted travel offset
    // with this multiple
    private static final float END_OF_DATA_RUBBERBAND_STRENGTH = .5f;
    // The scale to use when a view is "held" (as a percentage of original size)
    private static final float PRESSED_STATE_SCALE = 0.975f;
    // The time to animate the press/release in/out held view state (ms)
    private static final int PRESSED_ANIMATION_TIME = 150;
    // Tag for views with cached text
    public static final int CACHED_VIEW_TEXT_TAG = 75;

    // half of the screen dimensions, used as the pivot of the press animation
    private int mHalfScreenWidth;
    private int mHalfScreenHeight;

    // The measured height of the view
    protected int mHeight;

    // Incoming views
    protected View[] mViews;
    // the last view that that the current viewPointer points at
    protected int mLastViewIndex;
    // Used to keep track of the splash view
    protected View mSplashView;

    /**
     * Index into mViews of the slide drawn in the centre; subclasses keep it equal to
     * mCurrentPosition.
     */
    protected int mCurrentViewPointer;
    // [0,mNumberOfViews - 1]
    protected int mCurrentPosition;
    protected boolean mInitialized;

    /**
     * Positive values push the current slide down and reveal the previous one above it.
     */
    protected float mYOffset; // y offset of the current slide
    // pixels per frame
    protected float mYSpeed;

    // Time of the last frame
    protected long mLastTime;

    /**
     * Once set, the damping and centre pull always apply, so a fling cannot carry past a second
     * slide.
     */
    protected boolean mHaveSwitched;
    protected int mPadding; // padding in pixels between slides
    private int mHalfPadding;
    private boolean mCyclic; // if true, will lap to get to the other side,
                             // rather than ban from edges
    // animate in the sides upon new views
    private int mSideAnimationTime;
    private float mSideAnimationOffset;

    // touch states
    private final GestureDetector mGestureDetector;

    private boolean mIsFingerDown;
    private int mPressedViewIndex;
    private boolean mIntercepted;

    // pressed state and caching of views while pressed
    private boolean mShowingPress;
    private boolean mPressCache;
    // each of these being equal in length to mViews,
    // the views to be cached and the actual replacement
    private int[] mViewsToDisplayCache;
    private int[] mViewsToCache;

    private Animation mPressAnimation;
    private Animation mReleaseAnimation;

    // Touch handling can be disabled, e.g. for locking
    private boolean mTouchEnabled = true;
    // Disable the entire swiping part, only maintaining the pressing
    // functionality
    protected boolean mSlideEnabled;

    private boolean mNotifyTapWhenPressAnimEnded;
    private boolean mStopNotified = true;

    private boolean mListenersNotifiedAboutSlideStart;

    private boolean mIgnoringThisEvent;

    // Listeners
    private final ArrayList<SliderListener> mSliderListener;
    private final ArrayList<SliderTapListener> mSliderTapListener;

    public VerticalSlider(Context context) {
        this(context, null);
    }

    public VerticalSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Init params
        mInitialized = false;
        mCyclic = false;
        mSideAnimationTime = 0;
        mSideAnimationOffset = 0;
        // Subclass constructors reset this to 0 after this constructor runs.
        mCurrentViewPointer = 1;
        mLastViewIndex = 2;
        mCurrentPosition = 0;
        mYOffset = 0;
        mYSpeed = 0;
        mIsFingerDown = false;
        mIntercepted = false;
        mPressedViewIndex = -1;
        mTouchEnabled = true;
        mSlideEnabled = true;
        mStopNotified = true;
        mListenersNotifiedAboutSlideStart = false;
        mPadding = 20;
        mHalfPadding = mPadding / 2;

        // Screen dimensions
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Half the screen height plus half the padding is the offset at which dispatchDraw
        // switches slides.
        mHalfScreenWidth = display.getWidth() / 2;
        mHalfScreenHeight = display.getHeight() / 2;

        // Create listener lists and gesture detector
        mSliderListener = new ArrayList<SliderListener>();
        mSliderTapListener = new ArrayList<SliderTapListener>();
        mGestureDetector = new GestureDetector(getContext(),
                new GestureListener());
    }

    /**
     * Initializes the slider and removes the splash view.
     */
    public void init() {
        // The press animations only exist when setShowPressed(true) came before init; otherwise
        // mReleaseAnimation stays null.
        if (mShowingPress) {
            // we scale to the middle of the screen
            mPressAnimation = new ScaleAnimation(1,
                    PRESSED_STATE_SCALE,
                    1, PRESSED_STATE_SCALE, mHalfScreenWidth, mHalfScreenHeight);
            mReleaseAnimation = new ScaleAnimation(PRESSED_STATE_SCALE, 1,
                    PRESSED_STATE_SCALE, 1, mHalfScreenWidth, mHalfScreenHeight);
            mPressAnimation.setDuration(PRESSED_ANIMATION_TIME);
            mReleaseAnimation.setDuration(PRESSED_ANIMATION_TIME);
            mPressAnimation.setFillAfter(true);
            mReleaseAnimation.setFillAfter(true);
            mReleaseAnimation.setAnimationListener(new ReleaseAnimationListener());
        }
        mInitialized = true;

        // The splash view is removed before listeners are told the slide stopped, so they see the
        // real current view.
        removeView(mSplashView);
        notifySlideStopped();
        mSplashView = null;

        invalidate();
    }

    /**
     * Marks the slider as not initialized
     */
    public void unInitialize() {
        mInitialized = false;
    }

    /**
     * Animates the neighbouring slides in over the given time (ms)
     */
    public void animateInSides(int runningMillis) {
        mSideAnimationTime = runningMillis;
        // Neighbours start one padding closer to the current slide and dispatchDraw eases the
        // offset back to zero over the given time.
        mSideAnimationOffset = -mPadding;
        // Resetting the frame clock keeps the first delta from covering the time before the
        // animation started.
        mLastTime = System.currentTimeMillis();
    }

    public void checkOrientation() {
        Display display = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Recomputed because the screen dimensions change with rotation and drive both the switch
        // threshold and the press pivot.
        mHalfScreenWidth = display.getWidth() / 2;
        mHalfScreenHeight = display.getHeight() / 2;
        // initialize stuff if we need to...
        if (mShowingPress) {
            // we scale to the middle of the screen
            mPressAnimation = new ScaleAnimation(1,
                    PRESSED_STATE_SCALE,
                    1, PRESSED_STATE_SCALE, mHalfScreenWidth, mHalfScreenHeight);
            mReleaseAnimation = new ScaleAnimation(PRESSED_STATE_SCALE, 1,
                    PRESSED_STATE_SCALE, 1, mHalfScreenWidth, mHalfScreenHeight);
            mPressAnimation.setDuration(PRESSED_ANIMATION_TIME);
            mReleaseAnimation.setDuration(PRESSED_ANIMATION_TIME);
            mPressAnimation.setFillAfter(true);
            mReleaseAnimation.setFillAfter(true);
            mReleaseAnimation.setAnimationListener(new ReleaseAnimationListener());

        }
    }

    public void setPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    public View getCurrentView() {
        // Throws if init has not set views or the pointer is outside mViews.
        return mViews[mCurrentViewPointer];
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getNumberOfViews() {
        // Based on mLastPosition, which setViews sets to the view count minus one.
        return mLastPosition + 1;
    }

    // for locking
    public void setTouchEnabled(boolean value) {
        mTouchEnabled = value;
    }

    /**
     * Whether or not we should care about onPressed and onRelased state changes
     * Must be set BEFORE initialize
     * 
     * @exception SliderException
     *                if called after initialize
     */
    public void setShowPressed(boolean value) {
        // init builds the press animations only when this flag is already set, so changing it
        // later would leave them missing.
        if (mInitialized)
            throw new SliderException(
                    "setShowPressed called after initialize");
        mShowingPress = value;
    }

    public void addSliderListener(SliderListener listener) {
        mSliderListener.add(listener);
    }

    public void removeSliderListener(SliderListener listener) {
        mSliderListener.remove(listener);
    }

    public void addSliderTapListener(SliderTapListener listener) {
        mSliderTapListener.add(listener);
    }

    public void removeSliderTapListener(SliderTapListener listener) {
        mSliderTapListener.remove(listener);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        long curTime = System.currentTimeMillis();
        // On the first frame mLastTime is 0 and delta is the whole clock value; the side animation
        // skips that case.
        long delta = curTime - mLastTime;
        boolean invalidate = false;
        boolean notifyStop = false;

        if (mInitialized) {
            if (mSideAnimationTime != 0 && mLastTime != 0) {
                // Example: with 300 ms left and a 30 ms frame the offset is scaled by 0.9.
                float percentageLeft = 1 - (((float) delta) / mSideAnimationTime);
                mSideAnimationTime -= delta;
                if (mSideAnimationTime <= 0) {
                    mSideAnimationTime = 0;
                    mSideAnimationOffset = 0f;
                } else {
                    mSideAnimationOffset *= percentageLeft;
                    invalidate = true;
                }
            }
            if (!mIsFingerDown) {
                // Physics are scaled to a 62 ms frame, so at 31 ms each step applies half the
                // centre pull and the square root of the damping.
                float deltaMod = delta / IDEAL_FRAMETIME;
                float ms = Math.abs(mYSpeed);
                // True when the speed sign differs from the offset sign, i.e. the slide is heading
                // back to rest.
                boolean movingTowardsTheCenter = (mYSpeed > 0) != (mYOffset > 0);

                if (movingTowardsTheCenter || ms < MIN_SPEED_FOR_LONG_FLING
                        || mHaveSwitched) {
                    // Example: a 1.0 deltaMod keeps 30% of the speed each frame.
                    mYSpeed *= Math.pow(ACCELERATION, deltaMod);
                    mYSpeed += -mYOffset * ZERO_POINT_GRAVITY * deltaMod;
                }
                mYOffset += mYSpeed;
                // mYOffset will end up at 0 anyway, so fake it
                if (Math.abs(mYOffset) < MAX_SNAPPING_OFFSET
                        && ms < MAX_SNAPPING_SPEED) {
                    // Near zero offset with low speed the slide is snapped straight to rest, which
                    // ends the redraw loop.
                    mYOffset = 0;
                    mYSpeed = 0;
                }
                if (mYSpeed != 0)
                    invalidate = true;
                else if (!mStopNotified) {
                    // The stop notice is raised once per gesture; onDown clears mStopNotified to
                    // re-arm it.
                    notifyStop = true;
                }
            }
            // we need to jump things if we have moved
            if (mYOffset > mHalfScreenHeight + mHalfPadding) {
                // we need to switch to the lower numbered image
                if (mCurrentPosition <= 0 && !mCyclic) {
                    // At the first slide without wrapping, half the overshoot beyond the threshold
                    // is taken back each frame, giving a rubber-band feel.
                    mYOffset -= (mYOffset - (mHalfScreenHeight + mHalfPadding))
                            * END_OF_DATA_RUBBERBAND_STRENGTH;
                } else
                    previous();
            } else if (mYOffset < -mHalfScreenHeight - mHalfPadding) {
                // we need to switch to the higher numbered images
                if (mCurrentPosition >= mLastPosition && !mCyclic) {
                    // Same rubber band at the last slide, pulling the overshoot halfway back
                    // toward the threshold.
                    mYOffset += (-(mHalfScreenHeight + mHalfPadding) - mYOffset)
                            * END_OF_DATA_RUBBERBAND_STRENGTH;
                } else
                    next();
            }

            // Apply translation for sliding
            canvas.save();
            {
                canvas.translate(0, mYOffset);

                // Draw the next view below
                if (mYOffset < -mPadding && (mCyclic || mCurrentPosition != mLastPosition)) {
                    canvas.save();
                    {
                        canvas.translate(0, mHeight + mPadding
                                + mSideAnimationOffset);
                        // The modulo wraps to the first view for cyclic sliding; e.g. pointer 4 of
                        // 5 views draws view 0.
                        drawChild(canvas, mViews[(mCurrentViewPointer + 1)
                                % mViews.length], curTime);
                    }
                    canvas.restore();
                }

                // Draw the current view
                drawChild(canvas, mViews[mCurrentViewPointer], curTime);

                // Draw the previous view above
                if (mYOffset > mPadding && (mCyclic || mCurrentPosition != 0)) {
                    canvas.save();
                    {
                        canvas.translate(0, -mHeight - mPadding
                                - mSideAnimationOffset);
                        drawChild(
                                canvas,
                                mViews[(mCurrentViewPointer - 1 + mViews.length)
                                        % mViews.length], curTime);
                    }
                    canvas.restore();
                }
                // Pulling past either end without wrapping switches on the damping, so the rubber
                // band settles instead of flinging on.
                if (!mCyclic && ((mYOffset > 0 && mCurrentPosition == 0) || (mYOffset < 0 && mCurrentPosition == mLastPosition)))
                    mHaveSwitched = true;
            }
            canvas.restore();
            if (invalidate)
                invalidate();
        } else {
            // draw the splash view until initialized
            if (mSplashView != null)
                mSplashView.draw(canvas);
        }
        if (notifyStop) {
            notifySlideStopped();
            mStopNotified = true;
        }
        // Updated on every draw, initialized or not, so the next delta measures only one frame.
        mLastTime = curTime;
    }

    protected void next() {
        mHaveSwitched = true;
        mCurrentPosition++;
        // Without cyclic mode the position is not bounded here; dispatchDraw only calls next below
        // the last slide.
        if (mCyclic)
            mCurrentPosition %= mViews.length;
        // Moving to the next slide shifts the offset one slide height plus padding down, so the
        // picture does not jump.
        mYOffset += mHeight + mPadding;
    }

    protected void previous() {
        mHaveSwitched = true;
        mCurrentPosition--;
        if (mCyclic)
            mCurrentPosition = (mCurrentPosition + mViews.length)
                    % mViews.length;
        // The reverse of next(): the offset shifts up by one slide height plus padding.
        mYOffset -= mHeight + mPadding;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // Every view is laid out over the full slider bounds; sliding is done only by canvas
      // translation.
      mHeight = b - t;
        if (mViews != null) {
          for (View v : mViews) {
                if (v!= null) {
                    v.layout(l, t, r, b);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViews != null) {
          for (View v : mViews) {
              if (v != null) {
                  try {
                      // A child throwing NullPointerException while measuring is skipped so the
                      // others still get measured.
                      v.measure(widthMeasureSpec, heightMeasureSpec);
                  } catch (NullPointerException e) {
                      // skip views that fail to measure
                  }
              }
          }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void ignoreTouchEvent(MotionEvent e) {
        if (mInitialized) {
            mIgnoringThisEvent = true;
            // The gesture detector still sees the event to keep its state, but the flag stops
            // scroll and fling from moving the slider.
            mGestureDetector.onTouchEvent(e);
            if (mYOffset != 0) {
                // Each ignored event shrinks the offset to 80%, and below half a pixel it is
                // dropped to zero.
                mYOffset = mYOffset * RESTING_GRAVITY_ON_IGNORE;
                if (Math.abs(mYOffset) < 0.5f)
                    mYOffset = 0;
            }
            mIgnoringThisEvent = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before init lets the event go elsewhere.
        if (!mInitialized)
            return false;
        if (mTouchEnabled) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mListenersNotifiedAboutSlideStart = false;
                mIsFingerDown = false;
                // The frame clock restarts at release so a still finger does not inflate the next delta.
                mLastTime = System.currentTimeMillis();
                // Only a view that was pressed is released; the index is cleared when the release
                // animation ends.
                if (mPressedViewIndex >= 0)
                    mViews[mPressedViewIndex].startAnimation(mReleaseAnimation);
                invalidate();
            }
            mGestureDetector.onTouchEvent(event);
        }
        // Always true once initialized, so the gesture keeps coming here even when touch is
        // disabled.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (mInitialized) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
                mIntercepted = false;
            boolean passedIntercept = !mIntercepted;
            if (passedIntercept)
                mIntercepted = onInterceptTouchEvent(ev);
            handled = false;
            if (!mIntercepted)
                handled = mViews[mCurrentViewPointer].dispatchTouchEvent(ev);
            if (!handled)
                handled = passedIntercept || onTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event passes through the slider's own handling, so dragging starts before it takes
        // over from the child.
        onTouchEvent(ev);
        // The slider takes the gesture from its children once the drag exceeds 40 px.
        return Math.abs(mYOffset) > MAX_TRAVEL_BEFORE_SLIDER_TAKES_OVER;
    }

    /**
     * Releases the finger programmatically and stops the current motion
     */
    public void softUp() {
        mListenersNotifiedAboutSlideStart = false;
        mIsFingerDown = false;
        // Forcing the switched flag makes the next frames damp and centre the slide instead of
        // continuing a fling.
        mHaveSwitched = true;
        if (mPressedViewIndex >= 0)
            mViews[mPressedViewIndex].startAnimation(mReleaseAnimation);
        mYSpeed = 0;
        invalidate();
    }

    /**
     * Handles gestures for sliding, pressing and tapping
     */
    private class GestureListener implements GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e) {
            // With sliding disabled the finger never counts as down, so the physics keep running
            // and only the press state reacts.
            if (mSlideEnabled) {
                mIsFingerDown = true;
                mStopNotified = false;
                mHaveSwitched = false;
            }

            // If we are showing the press state, let's make sure we bring all
            // that down!
            if (mShowingPress) {
                // The press-cache arrays are set only by setPressCacheParameters, which also sets
                // this flag.
                if (mPressCache) {
                    // we need to cache the text view and set the one that it's on-top of
                    // this is preferable to actually setting a new cache-drawable because
                    // this way we actually draw the text at it's final resolution, so it's crisp

                    try {
                        // A missing view for either id leads to the NullPointerException caught
                        // below, and the press still animates uncached.
                        View cachableView = mViews[mCurrentViewPointer].findViewById(mViewsToCache[mCurrentViewPointer]);
                        cachableView.setDrawingCacheEnabled(true);
                        // we need to copy the bitmap
                        Bitmap bitmap = Bitmap.createBitmap(cachableView.getDrawingCache());

                        cachableView.setDrawingCacheEnabled(false);
                        // then set the image to be cached
                        ImageView displayImage =
                            (ImageView) mViews[mCurrentViewPointer].findViewById(mViewsToDisplayCache[mCurrentViewPointer]);
                        displayImage.setImageBitmap(bitmap);
                        displayImage.setVisibility(View.VISIBLE);

                        cachableView.setVisibility(View.INVISIBLE);
                    } catch (NullPointerException npe) {
                        DebugUtils.log("VerticleSlider could not cache text.");
                    }
                }
                // The pressed index remembers which view to release, since the current view can
                // change before the finger lifts.
                mViews[mCurrentViewPointer].startAnimation(mPressAnimation);
                mPressedViewIndex = mCurrentViewPointer;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (mSlideEnabled && !mIgnoringThisEvent) {
                // Fling velocity is in px/s; e.g. 1500 px/s becomes 50 px/frame.
                mYSpeed = PX_PER_SECOND_TO_PX_PER_FRAME * velocityY;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mSlideEnabled && !mIgnoringThisEvent) {
                if (!mListenersNotifiedAboutSlideStart) {
                    mListenersNotifiedAboutSlideStart = true;
                    notifySlideStarted();
                }
                // The gesture distance is the reverse of the finger move, so subtracting it makes
                // the slide follow the finger.
                mYOffset -= distanceY;
                invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // with a pressed state, tap listeners fire when the release animation ends
            if (mShowingPress) {
                // The tap is held until the release animation finishes so listeners run after the
                // visual feedback.
                mNotifyTapWhenPressAnimEnded = true;
            } else {
                notifyTapListeners();
            }

            return true;
        }
    };

    private class ReleaseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Fire on tap if pressed animation ended
            if (mNotifyTapWhenPressAnimEnded) {
                notifyTapListeners();
                mNotifyTapWhenPressAnimEnded = false;

            }
            if (mPressedViewIndex != -1) {
                // Clearing the animation removes the fill-after scale so the view is drawn at full
                // size again.
                mViews[mPressedViewIndex].setAnimation(null);
                mPressedViewIndex = -1;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Uses the listener to notify any listeners that the current active slide
     * was pressed
     */
    private void notifyTapListeners() {
        for (SliderTapListener stl : mSliderTapListener) {
            // Listeners get the current view and position at notify time, which after a delayed
            // tap may differ from the view pressed.
            stl.onTap(mViews[mCurrentViewPointer], mCurrentPosition);
        }
    }

    public void setPadding(int padding) {
        mPadding = padding;
        // Half the padding is part of the switch threshold in dispatchDraw.
        mHalfPadding = mPadding / 2;
    }

    /**
     * Sets the views that should be cached upon press. The first array holds
     * the ids of the views to be cached, the second array the ids of the
     * ImageViews that will display the cache.
     * 
     * These VALUES are resource ids, so they need to be found first. Must be
     * set BEFORE initialize, and only has effect if pressing is shown.
     * 
     * @param toCache
     *            ids of views that should be cached
     * @param toDisplay
     *            ids of views that should display the cache
     * @exception SliderException
     *                if called after initialize, or if the array lengths
     *                differ from the number of views
     */
    public void setPressCacheParameters(int[] toCache, 
    		int[] toDisplay) {
        if (mInitialized)
            throw new SliderException(
                    "setCacheParameters called after initialize");

        // Both id arrays are indexed by view pointer, so their lengths must equal the view count;
        // mViews must already be set.
        if (toCache.length != mViews.length 
        		|| toDisplay.length != mViews.length)
            throw new SliderException(
                    "setCacheParameters called with invalid argument(s)");

        mViewsToCache = toCache;
        mViewsToDisplayCache = toDisplay;
        mPressCache = true;

    }

    /**
     * Safely add a splash view Must be called before the slider is
     * initialized...
     * 
     * @exception SliderException
     *      if splashview is set after initialize
     */
    public void setSplashView(View v) {
        if (mInitialized)
            throw new SliderException("setSplashView called after initialize");
        mSplashView = v;
        // The splash is added as a child, yet dispatchDraw draws it directly until init removes
        // it.
        addView(mSplashView);
        invalidate();

    }

    public void setCyclic(boolean cyclic) {
        // Changing this does not wrap mCurrentPosition; only next and previous wrap it.
        mCyclic = cyclic;
    }

    protected void notifySlideStopped() {
        for (SliderListener listener : mSliderListener)
            listener.onSlideComplete(getCurrentView());
    }

    private void notifySlideStarted() {
        for (SliderListener listener : mSliderListener)
            listener.onSlideStart();
    }

    protected int mLastPosition;
}
