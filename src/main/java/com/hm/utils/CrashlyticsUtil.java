package com.hm.utils;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.hm.R;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.preview.PreviewUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

/**
 * Logs crashes with Crashlytics when not in a debug build
 */
public class CrashlyticsUtil {

    private static String sBaseUrl;

    /**
     * Crash reporting and the handler chain are set up only in non-debug builds.
     */
    public static void register(Application application) {
        // do not use crashlytics in debug build
        if (!BuildConfigUtil.isDebugBuildType()) {
            Fabric.with(application, new Crashlytics());

            // A preview backend setting, when present, overrides the default secure base URL
            // recorded with crashes.
            String previewDeviceBase = PreviewUtils.getSetting(application, "com.hm.preview.EXTRA_BACKEND");
            if (previewDeviceBase != null) {
                sBaseUrl = previewDeviceBase;
            } else {
                sBaseUrl = application.getString(R.string.base_url_secure);
            }

            // The previous handler is kept so the crash still reaches it after custom keys are
            // attached.
            sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(sCaughtExceptionHandler);
        }
    }

    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;

    private static final Thread.UncaughtExceptionHandler sCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Map<String, Object> trackingParams = TealiumUtil.getCachedTrackingParams();
            if (trackingParams != null) {
                for (Map.Entry<String, Object> entry : trackingParams.entrySet()) {
                    // Cached tracking params become crash keys; a null value (an event param
                    // that had none) is kept as "null" so the crash still reaches the handlers.
                    Crashlytics.setString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            if (BuildConfigUtil.isPreviewBuildType() && sBaseUrl != null) {
                Crashlytics.setString("BASE_URL", sBaseUrl);
            }
            
            // Without a previous handler the crash stops here.
            if (sDefaultUncaughtExceptionHandler != null) {
                sDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    };
}
