/*
 * Holds a bitmap with a lifespan value; both keep their defaults, null and zero, unless a bitmap
 * is given.
 */
package com.hm.images;

import android.graphics.Bitmap;

public class ImageResponse {

    private Bitmap mBitmap;
    private long mLifeSpan = 0l;


    public ImageResponse() {
    }

    /**
     * A null bitmap also discards lifeSpan, so getLifeSpan then returns zero.
     */
    public ImageResponse(Bitmap bitmap, long lifeSpan) {
        if (bitmap != null) {
            mBitmap = bitmap;
            mLifeSpan = lifeSpan;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Long getLifeSpan() {
        return mLifeSpan;
    }
}
