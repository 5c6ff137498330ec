/*
 * Shows a selector thumbnail whose bitmaps are copied with rounded corners on a worker thread and
 * then set on the UI thread. The corner path and padding, read from dimension resources in the
 * constructor, are shared by later calls. Selection swaps the frame, pressing tints the image, and
 * the frame is drawn over the image.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hm.R;

public class ImageSelectorImageView extends ImageView {

    /**
     * Multiplies each colour channel by 0xCC out of 0xFF, about 80%, and adds nothing, so a
     * pressed image looks slightly darker.
     */
    ColorFilter mPressedColorFilter = new LightingColorFilter(0x00CCCCCC, 0x00000000);

    private Path mPath;

    private int mPadding;

    public ImageSelectorImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        int cornerRadius = context.getResources().getDimensionPixelSize(
                R.dimen.store_viewer_image_selector_button_corner_radius);
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.store_viewer_image_selector_image_height);
        int width = context.getResources().getDimensionPixelSize(
                R.dimen.store_viewer_image_selector_image_width);
        RectF round = new RectF(0, 0, width, height);

        mPath = new Path();
        mPath.addRoundRect(round, cornerRadius, cornerRadius, Path.Direction.CCW);
        mPadding = getResources().getDimensionPixelSize(
                R.dimen.store_viewer_image_selector_button_padding);
        // The view is the image plus padding on each side, e.g. a 100 by 80 image with a padding
        // of 6 gives a 112 by 92 view.
        setLayoutParams(new ViewGroup.LayoutParams(mPadding * 2 + width, mPadding * 2 + height));
    }

    @Override
    public void setSelected(boolean value) {
        if (value) {
            setBackgroundResource(R.drawable.shop_item_details_image_selector_frame_selected);
        } else {
            setBackgroundResource(R.drawable.shop_item_details_image_selector_frame_normal);
        }

        // Setting a background can replace the view's padding with the drawable's own padding, so
        // the fixed padding is applied again afterwards.
        setPadding(mPadding, mPadding, mPadding, mPadding);
    }

    @Override
    public void setPressed(boolean pressed) {
        try {
            // With no drawable set, getDrawable returns null and the exception is swallowed, so
            // pressing then has no effect.
            this.getDrawable().setColorFilter(pressed ? mPressedColorFilter : null);
        } catch (final NullPointerException e) {
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable foreground = this.getDrawable();
        if (null != foreground) {
            canvas.save();
            // Shifts the image inside the padding; the background drawn next is not translated, so
            // the frame spans the whole view and covers the image edges.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            foreground.draw(canvas);
            canvas.restore();
        }

        final Drawable background = getBackground();
        if (null != background) {
            background.draw(canvas);
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (null != bm) {
                    final Bitmap roundedBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    final Canvas c = new Canvas(roundedBitmap);
                    c.clipPath(mPath);
                    c.drawBitmap(bm, 0, 0, null);
                    // The source bitmap is recycled here, so a caller must not draw it after
                    // passing it in.
                    bm.recycle();

                    // Views may only be changed on the UI thread, so the result is posted there.
                    ImageSelectorImageView.this.post(new Runnable() {

                        @Override
                        public void run() {
                            ImageSelectorImageView.super.setImageBitmap(roundedBitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
