/*
 * All shared state is one static LruCache that holds a single bitmap under a fixed key, so storing
 * a new photo replaces the previous one. The cache is created lazily on the first store, and reads
 * or removals before that find nothing. The two orientation helpers are independent of the cache:
 * one turns a picked image by its EXIF tag, the other computes the camera display orientation from
 * the screen rotation.
 */
package com.hm.features.imagesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.LruCache;
import android.view.Surface;
import android.view.WindowManager;

import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the photo being searched between the camera (or gallery) and the crop screen, and turns
 * pictures and the camera preview the right way up.
 */
public final class ImageSearchHelper {

    private static final String KEY_IMAGE = "image_search_bitmap";

    /**
     * Because it is static, the photo outlives any single screen until it is removed or evicted.
     */
    private static LruCache<String, Bitmap> sMemoryCache;

    private ImageSearchHelper() {
    }

    /** A cache of an eighth of the app's memory, sized in kilobytes of bitmap. */
    public static void setUpCache() {
        if (sMemoryCache == null) {
            // The limit is in kilobytes to match sizeOf. For example, 256 MB of maximum memory is
            // 262144 KB, and an eighth of that is 32768 KB.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // A bitmap larger than the whole limit is evicted by LruCache right after it
                    // is put, so getBitmapFromMemCache then returns null.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public static void addBitmapToMemoryCache(Bitmap bitmap) {
        setUpCache();
        sMemoryCache.put(KEY_IMAGE, bitmap);
    }

    public static Bitmap getBitmapFromMemCache() {
        return sMemoryCache == null ? null : sMemoryCache.get(KEY_IMAGE);
    }

    public static void removeBitmapFromCache() {
        if (sMemoryCache != null) {
            sMemoryCache.remove(KEY_IMAGE);
        }
    }

    /** The picked picture turned as its EXIF orientation says; null when it can't be read. */
    public static Bitmap getRotatedImageFromUri(Context context, Uri uri) {
        try {
            Bitmap bitmap;
            // The stream is opened twice because decoding consumes it; the second opening gives
            // ExifInterface a fresh stream that starts from the beginning.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                return null;
            }
            // Orientations other than the three rotations, including flips and a missing tag,
            // leave the picture unturned.
            int degrees = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For example, ORIENTATION_ROTATE_90 on a 4000x3000 picture gives a 3000x4000 copy.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            DebugUtils.log("Could not read the picked image ", e.getMessage());
            return null;
        }
    }

    /** The display orientation that shows the camera's preview upright on the current screen. */
    public static int getCorrectCameraOrientation(Context context, Camera.CameraInfo info) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        // Any other rotation value counts as 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // The front camera's preview is mirrored, so the two angles are added and the sum is
        // reversed. For example, sensor 270 with screen rotation 0 gives 360 - 270 = 90, and
        // sensor 270 with rotation 90 gives (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For the back camera the screen rotation is subtracted, and adding 360 keeps the result
        // non-negative. For example, sensor 90 with rotation 270 gives (90 - 270 + 360) % 360 =
        // 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
