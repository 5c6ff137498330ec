/*
 * Tints a drawable through the support library without touching the state it shares with its
 * resource, and renders a drawable into a bitmap for a Google Maps marker icon.
 */
package com.hm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Drawable helpers.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * A tinted copy of the drawable; the drawable itself (shared with others loaded from the same
     * resource) keeps its colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // wrap() lets DrawableCompat tint on platform versions without native tint support;
        // callers must show the returned wrapper, not the drawable they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * The drawable resource tinted with the colour resource.
     */
    public static Drawable tintDrawable(int drawableRes, int colorRes, Context context) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableRes), ContextCompat.getColor(context, colorRes));
    }

    /**
     * The drawable drawn at its own size as a map marker image.
     */
    public static BitmapDescriptor getBitmapDescriptorFromDrawable(Drawable drawable) {
        // A drawable with no intrinsic size, such as a plain colour reporting -1, would give a
        // size that createBitmap rejects; the max with 1 makes it a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
