/*
 * Pauses image requests tagged IMAGE_LOADING_TAG while a list scrolls quickly and resumes them
 * when it slows or stops. onScroll measures speed in items per second from the time between
 * changes of the first visible item. The paused flag keeps pause and resume from being repeated.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent;

import com.hm.images.ImageLoader;

public class ImageLoadingScrollHelper {

    /**
     * Measured in items per second.
     */
    private static final int SPEED_THRESHOLD = 8;

    private int mPreviousFirstVisibleItem;
    private ImageLoader mImageLoader;
    private long mPreviousEventTime = 0;
    private boolean mImageLoaderIsPaused = false;

    public ImageLoadingScrollHelper(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void onScroll(int firstVisibleItem) {
        if (mPreviousFirstVisibleItem != firstVisibleItem) {
            long currTime = System.currentTimeMillis();
            long timeToScrollOneElement = currTime - mPreviousEventTime;
            // Example: 100 ms per item gives 10/s, above 8, so loading pauses; 200 ms gives 5/s
            // and resumes it. At exactly 125 ms (8/s) neither branch runs. The first change is
            // measured against time 0, which gives a near-zero speed that never pauses.
            float speed = (1.0F / (float) timeToScrollOneElement) * 1000F;
            mPreviousFirstVisibleItem = firstVisibleItem;
            mPreviousEventTime = currTime;

            if (mImageLoaderIsPaused && speed < SPEED_THRESHOLD) {
                resumeImageLoading();
            } else if (!mImageLoaderIsPaused && speed > SPEED_THRESHOLD) {
                pauseImageLoading();
            }
        }
    }

    public void onScrollStateChangedToIdleOrDragging() {
        // Resumes unconditionally, even if loading is already running.
        resumeImageLoading();
    }

    private void pauseImageLoading() {
        mImageLoader.pauseTag("IMAGE_LOADING_TAG");
        mImageLoaderIsPaused = true;
    }

    private void resumeImageLoading() {
        mImageLoader.resumeTag("IMAGE_LOADING_TAG");
        mImageLoaderIsPaused = false;
    }

}
