/*
 * Extends AdapterSlider so that a zoomed ZoomImageView slide owns the gesture. While the current
 * slide is zoomed, sliding is disabled and touches are not intercepted, so they reach the image
 * for panning. The slider's press, tap and tap-cancel hooks are forwarded to the current zoom
 * slide, and onSlideTap returns whether that slide used the tap.
 */
package com.hm.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hm.widget.zoomview.ZoomImageView;

/**
 * An adapter slider whose slides may be zoomable images: a zoomed slide keeps the finger for
 * panning, and taps and presses go to the slide before the tap listeners.
 */
public class ZoomableSlider extends AdapterSlider {

    /**
     * An adapter whose items can be removed while the slider shows them.
     */
    public interface EditableAdapter {
        void removeItemAt(int index);
    }

    public ZoomableSlider(Context context) {
        super(context);
    }

    public ZoomableSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the current slide as a ZoomImageView, or null when there are no views yet or the
     * current slide is of another type; the mViews check avoids asking for a current view before
     * any exist.
     */
    private ZoomImageView currentZoomView() {
        if (mViews == null || mViews.length == 0) {
            return null;
        }
        View current = getCurrentView();
        return current instanceof ZoomImageView ? (ZoomImageView) current : null;
    }

    @Override
    protected boolean canSlide() {
        ZoomImageView zoomView = currentZoomView();
        // A zoomed slide blocks sliding even where the base class would allow it; any other slide
        // leaves the decision fully to super.
        return super.canSlide() && (zoomView == null || !zoomView.isZoomed());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ZoomImageView zoomView = currentZoomView();
        // Returning false leaves the touch to the zoomed child, whose onTouchEvent pans it.
        if (zoomView != null && zoomView.isZoomed()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSlideDown(MotionEvent e) {
        ZoomImageView zoomView = currentZoomView();
        if (zoomView != null) {
            zoomView.onDown(e);
        }
    }

    @Override
    protected boolean onSlideTap(MotionEvent e) {
        ZoomImageView zoomView = currentZoomView();
        // With no zoom slide, the tap is never consumed here.
        return zoomView != null && zoomView.onTap(e);
    }

    @Override
    protected void onSlideTapCancelled() {
        ZoomImageView zoomView = currentZoomView();
        if (zoomView != null) {
            zoomView.onCancelTap();
        }
    }
}
