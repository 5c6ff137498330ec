/*
 * Wraps one thumbnail of an image selector. It inflates the thumbnail layout, shows or hides a
 * selection marker, dims the image while it is pressed, and loads the image from a string through
 * ImageLoader. A rounded-rectangle path sized from dimension resources is built once and kept in a
 * field.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.DebugUtils;

public class ImageSelectorButton {
    private RelativeLayout mThis;
    private AspectLockedImageView mImageView;
    private View mSelectedView;
    /**
     * Each color channel is multiplied by 0xcc (204 of 255) with nothing added, which dims the
     * image to about 80 percent while it is pressed.
     */
    ColorFilter mPressedColorFilter = new LightingColorFilter(0xcccccc, 0);
    private Path mPath;

    public ImageSelectorButton(Context context) {
        mThis = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.abstract_viewer_alternative_image, null);
        mImageView = (AspectLockedImageView) mThis.findViewById(R.id.abstract_viewer_alternative_image_imageview_main);
        mSelectedView = mThis.findViewById(R.id.abstract_viewer_alternative_image_imageview_selected);

        int radius = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_corner_radius);
        int height = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_height);
        int width = context.getResources().getDimensionPixelSize(R.dimen.store_viewer_image_selector_image_width);

        RectF rectF = new RectF(0, 0, width, height);

        mPath = new Path();
        // The path covers the thumbnail's width and height, with the same corner radius on both
        // axes.
        mPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
    }

    public View getView() {
        return mThis;
    }

    public void setSelected(boolean selected) {
        mSelectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPressed(boolean pressed) {
        try {
            // getDrawable returns null until an image is set, and the catch then turns a press
            // into a no-op.
            mImageView.getDrawable().setColorFilter(pressed ? mPressedColorFilter : null);
        } catch (NullPointerException e) {
            // Ignore
        }
    }

    public void setImage(final String url) {
        // The new thread does no loading itself. It only posts the ImageLoader call to the image
        // view's queue, so the load is started on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mImageView.post(new Runnable() {

                        @Override
                        public void run() {
                            ImageLoader.getInstance(mImageView.getContext())
                                    .load(url)
                                    .into(mImageView);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    DebugUtils.log("Caught OutOfMemoryError when trying to load images to alternatives images container.");
                }
            }
        }).start();
    }
}
