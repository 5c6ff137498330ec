/*
 * Checks permissions through ContextCompat and asks for location through a support Fragment, whose
 * onRequestPermissionsResult then gets REQUEST_CODE_LOCATION. When asking no longer helps,
 * getAppPermissionSettingsIntent leads to the system settings.
 */
package com.hm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions that the app asks for: camera, location and reading pictures.
 */
public class PermissionsUtil {

    /**
     * Arrays because requestPermissions takes one; each has...Permission check reads the single
     * element.
     */
    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};

    public static final String[] READ_EXTERNAL_STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /** The request code that the fragments' onRequestPermissionsResult match for location. */
    public static final int REQUEST_CODE_LOCATION = 2;

    private PermissionsUtil() {
    }

    public static boolean hasCameraPermission(Context context) {
        return isGranted(context, CAMERA_PERMISSION[0]);
    }

    public static boolean hasReadExternalStoragePermission(Context context) {
        return isGranted(context, READ_EXTERNAL_STORAGE_PERMISSION[0]);
    }

    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, LOCATION_PERMISSION[0]);
    }

    public static void askForLocationPermissionFromFragment(Fragment fragment) {
        // The answer reaches the fragment asynchronously, not as a result of this call.
        fragment.requestPermissions(LOCATION_PERMISSION, REQUEST_CODE_LOCATION);
    }

    /**
     * False once the user has chosen "don't ask again": then only the app settings can grant it.
     */
    public static boolean shouldShowLocationPermissionDialog(Fragment fragment) {
        // Also false before the first request, so on its own it can't tell a first ask from a
        // permanent refusal.
        return fragment.shouldShowRequestPermissionRationale(LOCATION_PERMISSION[0]);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static Intent getAppPermissionSettingsIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name is what makes the settings screen open on
        // this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    private static boolean isGranted(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        return context != null
            && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
