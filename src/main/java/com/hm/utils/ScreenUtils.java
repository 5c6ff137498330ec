/*
 * Reads sizes from the resources' DisplayMetrics and converts pixels to dp by dividing by density.
 * It sets or clears the fullscreen window flag to hide or show the status bar.
 */
package com.hm.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and the status bar.
 */
public class ScreenUtils {

    /** Screens at least this wide, in dp, get the large images. */
    private static final int LARGE_IMAGES_MIN_WIDTH_DP = 600;

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen width in dp.
     */
    public static int getDeviceIndependentScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounded to the nearest dp: 1080 pixels at density 2.625 give 411.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * True on tablets: the shorter side of the screen is at least 600 dp.
     */
    public static boolean useLargeImages(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side keeps the answer the same in both orientations: 1200 by 1920 pixels at
        // density 2 is 600 dp, so true.
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide / metrics.density >= LARGE_IMAGES_MIN_WIDTH_DP;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's dimensions; when it isn't found, getIdentifier
        // returns 0 and so does this method.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void hideStatusBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void showStatusBar(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
