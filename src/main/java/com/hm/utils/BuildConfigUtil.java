/*
 * Answers build-type questions by comparing BuildConfig.BUILD_TYPE with three fixed names, and
 * separately tests an ApplicationInfo at runtime.
 */
package com.hm.utils;

import android.content.pm.ApplicationInfo;

import com.hm.BuildConfig;

public class BuildConfigUtil {

    public static final String BUILD_TYPE_DEBUG = "debug";
    public static final String BUILD_TYPE_RELEASE = "release";
    public static final String BUILD_TYPE_PREVIEW = "preview";



    public static boolean isDebugBuildType() {
        return BUILD_TYPE_DEBUG.equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isReleaseBuildType() {
        return BUILD_TYPE_RELEASE.equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isPreviewBuildType() {
        return BUILD_TYPE_PREVIEW.equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * Checks only the FLAG_DEBUGGABLE bit of the given info's flags, ignoring every other bit; a
     * null info throws.
     */
    public static boolean isDebuggable(ApplicationInfo pInfo) {
        return 0 != (pInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
}
