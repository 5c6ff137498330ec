/*
 * Clips bitmaps to a rounded rectangle off the main thread before showing them. The constructor
 * builds one rounded-rectangle path from the thumbnail dimension resources, and both
 * setImageBitmap and setPlaceholderImage reuse it. Each call starts a new thread, draws into an
 * ARGB_8888 bitmap clipped by the path, and posts the result back to the view's thread. A request
 * counter is incremented on every call, so only the newest request's result is applied and a
 * slower older thread cannot overwrite a newer image.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.hm.R;

public class ThumbnailImageView extends AppCompatImageView {

    private Path mPath;
    private int mHeight;
    private int mWidth;
    /**
     * Increments on each call. Both the increment and the check in the posted runnables run on the
     * view's thread, so a single counter orders requests without locks.
     */
    private int mRequestId;

    public ThumbnailImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        int radius = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_thumb_image_corner_radius);

        mHeight = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_thumb_image_height);
        mWidth = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_thumb_image_width);

        // The clip has the fixed thumbnail size, not the bitmap's size. A bitmap larger than that
        // rectangle keeps only the rounded area; the rest stays transparent.
        RectF rect = new RectF(0, 0, mWidth, mHeight);

        mPath = new Path();
        mPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Rounding runs on a new thread per call; when calls overlap, only the result of the
        // last call is applied.
        final int requestId = ++mRequestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap applies nothing, but the id was already incremented, so any
                // pending older result is dropped and the view keeps its current image.
                if (bitmap == null) {
                    return;
                }

                try {
                    // The copy matches the source's size. Only pixels inside the path are drawn;
                    // the rest stays transparent.
                    final Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rounded);
                    canvas.clipPath(mPath);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId != mRequestId) {
                                return;
                            }
                            // Calls the superclass method directly, because calling the overridden
                            // setImageBitmap would start yet another rounding thread.
                            ThumbnailImageView.super.setImageBitmap(rounded);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // If memory runs out while rounding, the unrounded source bitmap is shown
                    // instead, subject to the same staleness check.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId != mRequestId) {
                                return;
                            }
                            ThumbnailImageView.super.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows a white rounded rectangle of thumbnail size. It takes a request id like
     * setImageBitmap, so it supersedes pending images, and any later setImageBitmap supersedes it.
     */
    public void setPlaceholderImage() {
        final int requestId = ++mRequestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap rounded = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rounded);
                    canvas.clipPath(mPath);
                    canvas.drawColor(Color.WHITE);

                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId != mRequestId) {
                                return;
                            }
                            ThumbnailImageView.super.setImageBitmap(rounded);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // Without memory the view is left without a placeholder
                }
            }
        }).start();
    }
}
