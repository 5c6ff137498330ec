/*
 * Stand-in for the image cropper's view (com.theartofdev.edmodo.cropper), which no registry serves
 * here. It shows a bitmap and crops it for real: the crop window, in the bitmap's own pixels, is the
 * whole bitmap until setCropRect narrows it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap mBitmap;
    private Rect mCropRect;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        // The crop window starts as the whole bitmap; the library's view starts it inset by a
        // padding ratio.
        mCropRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setCropRect(Rect rect) {
        if (mBitmap != null) {
            Rect bounds = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            Rect crop = new Rect(rect);
            if (crop.intersect(bounds)) {
                mCropRect = crop;
            }
        }
    }

    public Rect getCropRect() {
        return mCropRect == null ? null : new Rect(mCropRect);
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
    }
}
