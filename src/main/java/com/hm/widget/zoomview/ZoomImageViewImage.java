/*
 * An image view built on CancellableImageView that ZoomImageView finds by type and scales and
 * moves; it adds only a bitmap accessor.
 */
package com.hm.widget.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.hm.images.CancellableImageView;

/**
 * The picture inside a {@link ZoomImageView}; the zoom view scales and moves it.
 */
public class ZoomImageViewImage extends CancellableImageView {

    public ZoomImageViewImage(Context context) {
        super(context);
    }

    public ZoomImageViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture shown now, or null while none (or no bitmap) is shown.
     */
    public Bitmap getCurrentBitmap() {
        Drawable drawable = getDrawable();
        // Any other drawable type, or no drawable, yields null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
