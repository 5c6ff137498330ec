/*
 * Hosts one overlay view chosen by the overlay's type and slides it in or out as the scroll state
 * changes. addContent replaces any current child with a freshly inflated video, branding or
 * standard view, loads the model into it, and installs a touch listener that forwards clicks to
 * that child and marks the container empty on dismiss. changeOverlayState reads the scrolled-up
 * flag, which callers set beforehand, and the current visibility to decide which animation to run.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.hm.R;

public class OverlayContainer extends FrameLayout  {

    /**
     * Set true only by the dismiss callback; callers read it through isEmpty.
     */
    private boolean mEmpty;
    private OverlayModelView mOverlayModelView;
    /**
     * Starts true, so the first changeOverlayState on a GONE container shows it.
     */
    private boolean mScrolledUp = true;
    /**
     * True from the start to the end of either animation; while it holds, changeOverlayState does
     * nothing.
     */
    private boolean mIsAnimated = false;
    private Animation mAnimationSlideIn;
    private Animation mAnimationSlideOut;

    public boolean isScrolledUp() { return mScrolledUp; }
    /**
     * These setters take a boxed Boolean, so passing null throws a NullPointerException on
     * unboxing.
     */
    public void setScrolledUp(Boolean isScrolledUp) { this.mScrolledUp = isScrolledUp; }
    public void setEmpty(Boolean isEmpty) { this.mEmpty = isEmpty; }
    public boolean isEmpty() { return mEmpty; }

    public OverlayContainer(Context context) {
        this(context, null);
    }

    public OverlayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimationSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_container);
        mAnimationSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimated = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimated = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimationSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_container);
        mAnimationSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimated = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes GONE only once the slide-out finishes, so the view stays on
                // screen while it animates out.
                mIsAnimated = false;
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Scrolled down and VISIBLE slides out; scrolled up and GONE becomes visible and slides in.
     * Every other combination, such as INVISIBLE or a state that already matches the scroll, does
     * nothing, and calls made during an animation are dropped rather than queued.
     */
    public void changeOverlayState() {
        if (mIsAnimated) {
            return;
        }

        if (!isScrolledUp() && getVisibility() == View.VISIBLE) {
            startAnimation(mAnimationSlideOut);

        } else if (isScrolledUp() && getVisibility() == View.GONE) {
            // Made visible before the slide-in starts so the animation can be seen.
            setVisibility(View.VISIBLE);
            startAnimation(mAnimationSlideIn);
        }
    }

    public void addContent(OverlayModelView overlayModelView) {
        if (overlayModelView == null) {
            return;
        }

        mOverlayModelView = overlayModelView;
        OverlayType.OverlayTypeEnum overlayType = mOverlayModelView.getType();

        // Clears any earlier overlay so the container holds at most one child.
        removeAllViews();

        // A type other than these three adds no child, but the click listener is still installed.
        switch (overlayType) {
            case VIDEO:
                OverlayVideoContainerView overlayVideoContainerView = (OverlayVideoContainerView)
                        LayoutInflater.from(getContext()).inflate(R.layout.overlay_video_container, this, false);
                overlayVideoContainerView.loadModel(mOverlayModelView);
                addView(overlayVideoContainerView);
                break;

            case BRANDING:
                OverlayBrandingView overlayBrandingView = (OverlayBrandingView)
                        LayoutInflater.from(getContext()).inflate(R.layout.overlay_branding, this, false);
                overlayBrandingView.loadModel(mOverlayModelView);
                addView(overlayBrandingView);
                break;

            case STANDARD:
                OverlayStandardView overlayStandardView = (OverlayStandardView)
                        LayoutInflater.from(getContext()).inflate(R.layout.overlay_standard, this, false);
                overlayStandardView.loadModel(mOverlayModelView);
                overlayStandardView.setGravity(Gravity.CENTER);
                addView(overlayStandardView);

                // The background colour is set only for standard overlays that ask for it and have
                // no image; Color.parseColor throws IllegalArgumentException on a string it cannot
                // parse.
                if (mOverlayModelView.getUseBackgroundColor() && mOverlayModelView.getImage() == null) {
                    setBackgroundColor(Color.parseColor(mOverlayModelView.getBackgroundColor()));
                }

                break;
        }

        // A new listener replaces the previous one on each addContent call.
        setupClickListener();
    }

    private void setupClickListener() {
        setOnTouchListener(new OverlayTouchListener (this, new OverlayTouchListener.OverlayTouchCallbacks() {
            @Override
            public void onClick(View inner) {
                // Only children that implement OverlayComponent get the click, and they receive
                // the container's current model.
                if (inner instanceof OverlayComponent) {
                    ((OverlayComponent) inner).click(mOverlayModelView);
                }
            }

            @Override
            public void onDismiss() {
                setEmpty(true);
            }
        }));
    }
}
