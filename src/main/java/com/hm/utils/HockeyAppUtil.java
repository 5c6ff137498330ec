/*
 * Registers HockeyApp crash reporting and metrics for the application, but only when
 * BuildConfigUtil reports a non-debug build type. Both managers get the same app id, read from a
 * string resource. One shared listener makes crash reports upload automatically and attaches the
 * cached Tealium tracking parameters as each report's description.
 */
package com.hm.utils;

import android.app.Application;
import android.content.Context;

import com.hm.R;
import com.hm.metrics.telium.TealiumUtil;

import java.util.Map;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;

public class HockeyAppUtil {
    private static HMCrashManagerListener sCrashManagerListener = new HMCrashManagerListener();

    /**
     * Registers the HockeyApp components for non-debug builds.
     */
    public static void register(Application application) {
        // check if app is not in debug mode
        if (BuildConfigUtil.isDebugBuildType() == false) {
            CrashManager.register(application, getAppId(application), sCrashManagerListener);
            MetricsManager.register(application, getAppId(application));
        }
    }

    private static String getAppId(Context context) {
        return context.getString(R.string.hockeyapp_app_id);

    }

    private static class HMCrashManagerListener extends CrashManagerListener {

        @Override
        public boolean ignoreDefaultHandler() {
            return true;
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            // Crash reports are sent without asking the user first.
            return true;
        }

        @Override
        public String getDescription() {
            // Stays null when no tracking parameters are cached, so the report then has no
            // description.
            String ret = null;
            Map<String, Object> cachedTrackingParams = TealiumUtil.getCachedTrackingParams();
            if (null != cachedTrackingParams) {
                ret = cachedTrackingParams.toString();
            }
            return ret;
        }
    }

}
