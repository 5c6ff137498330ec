/*
 * A FrameLayout whose image child is scaled and translated to zoom and pan. Touches go to a pinch
 * detector, which multiplies the zoom, and to a scroll detector, which pans only while zoomed.
 * setZoom is the single place that clamps the scale, resets or re-clamps the translation, and
 * notifies the limit listener. As a SliderListener it goes back to 1x when another slide becomes
 * current; the tap hooks here do nothing and use no tap.
 */
package com.hm.widget.zoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.widget.slider.SliderListener;

/**
 * A slide holding one zoomable picture ({@link ZoomImageViewImage}, id zoom_view_imageview_image,
 * or the first one among the children). Pinch zooms between 1x and {@link #MAX_ZOOM}, and
 * {@link #zoomToMax(MotionEvent)} / {@link #zoomToMin()} jump to the limits (the slider's double
 * tap); a zoomed picture follows the finger. Sliding to another slide resets the zoom. Subclasses get the slider's press, tap and cancel through onDown, onTap and onCancelTap.
 */
public class ZoomImageView extends FrameLayout implements SliderListener {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    /**
     * Told whenever a zoom step ends at a limit, or off both.
     */
    public interface ZoomLimitReachedListener {
        void noLimitReached();

        void minZoomReached();

        void minAndMaxLimitReached();

        void maxZoomReached();
    }

    protected int mOriginalImageWidth;
    protected int mOriginalImageHeight;

    /**
     * Found lazily by getImageView and kept from then on; null until a matching child exists.
     */
    private ZoomImageViewImage mImageView;
    /**
     * Always between MIN_ZOOM and MAX_ZOOM, since only setZoom writes it.
     */
    private float mZoom = MIN_ZOOM;
    private ZoomLimitReachedListener mZoomLimitReachedListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound: two pinch steps of 1.5 from 1x give 2.25x, and a third
                // would be clamped to 3x.
                setZoom(mZoom * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll is reported as handled only while zoomed; at 1x it is neither applied
                // nor claimed.
                if (isZoomed()) {
                    pan(-distanceX, -distanceY);
                }
                return isZoomed();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolves the image once inflation has added the children, so later lookups hit the
        // cached field.
        getImageView();
    }

    public ZoomImageViewImage getImageView() {
        if (mImageView == null) {
            // The id lookup takes precedence; the fallback scans only direct children, so a deeper
            // image without the id is not found.
            View view = findViewById(R.id.zoom_view_imageview_image);
            if (view instanceof ZoomImageViewImage) {
                mImageView = (ZoomImageViewImage) view;
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof ZoomImageViewImage) {
                        mImageView = (ZoomImageViewImage) getChildAt(i);
                        break;
                    }
                }
            }
        }
        return mImageView;
    }

    public void setZoomLimitReachedListener(ZoomLimitReachedListener listener) {
        mZoomLimitReachedListener = listener;
    }

    public boolean isZoomed() {
        return mZoom > MIN_ZOOM;
    }

    public float getZoom() {
        return mZoom;
    }

    /**
     * Zooms the picture, kept within 1x and the maximum; back at 1x it is centred again.
     */
    public void setZoom(float zoom) {
        ZoomImageViewImage image = getImageView();
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (image != null) {
            image.setScaleX(mZoom);
            image.setScaleY(mZoom);
            if (!isZoomed()) {
                image.setTranslationX(0);
                image.setTranslationY(0);
            } else {
                // pan(0, 0) re-clamps the existing offset to the new bounds, which shrink when
                // zooming out part of the way.
                pan(0, 0);
            }
        }
        if (mZoomLimitReachedListener != null) {
            // Without a picture, the listener hears that both limits are reached at once, whatever
            // the zoom.
            if (image == null || image.getDrawable() == null) {
                mZoomLimitReachedListener.minAndMaxLimitReached();
            } else if (mZoom <= MIN_ZOOM) {
                mZoomLimitReachedListener.minZoomReached();
            } else if (mZoom >= MAX_ZOOM) {
                mZoomLimitReachedListener.maxZoomReached();
            } else {
                mZoomLimitReachedListener.noLimitReached();
            }
        }
    }

    public void zoomToMin() {
        setZoom(MIN_ZOOM);
    }

    /**
     * Zooms all the way in, keeping the touched point of the picture under the finger.
     */
    public void zoomToMax(MotionEvent event) {
        ZoomImageViewImage image = getImageView();
        // Zooms first so that pan computes its bounds at the maximum zoom.
        setZoom(MAX_ZOOM);
        if (image != null && event != null) {
            // Example: a 300 px wide image touched at x 50 shifts by (150 - 50) * 2 = 200 px,
            // which keeps that point under the finger at 3x and is within the 300 px bound.
            float dx = (image.getWidth() / 2f - event.getX()) * (MAX_ZOOM - 1);
            float dy = (image.getHeight() / 2f - event.getY()) * (MAX_ZOOM - 1);
            pan(dx, dy);
        }
    }

    private void pan(float dx, float dy) {
        // Requires the image to exist; setZoom and zoomToMax check for it before calling.
        ZoomImageViewImage image = getImageView();
        // Each bound is half the extra size gained by scaling about the centre: at 2x, a 400 px
        // wide image may move 200 px either way, so its edges never come inside its unscaled
        // bounds.
        float maxX = image.getWidth() * (mZoom - 1) / 2;
        float maxY = image.getHeight() * (mZoom - 1) / 2;
        image.setTranslationX(Math.max(-maxX, Math.min(maxX, image.getTranslationX() + dx)));
        image.setTranslationY(Math.max(-maxY, Math.min(maxY, image.getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * A tap from the slider; true when this slide used it.
     */
    public boolean onTap(MotionEvent e) {
        // By default no tap is used; subclasses override this to claim one.
        return false;
    }

    /**
     * A finger went down on this slide.
     */
    public void onDown(MotionEvent e) {
    }

    /**
     * A press turned into a drag, so no tap follows.
     */
    public void onCancelTap() {
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void onSlideReleased(View view) {
    }

    @Override
    public void onSlideComplete(View view) {
        // view is the slide the slider settled on; only other slides, and only if zoomed, go back
        // to 1x.
        if (view != this && isZoomed()) {
            setZoom(MIN_ZOOM);
        }
    }
}
