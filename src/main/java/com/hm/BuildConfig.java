package com.hm;

/**
 * The build's constants, as the Android build would generate them for the release build type.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
