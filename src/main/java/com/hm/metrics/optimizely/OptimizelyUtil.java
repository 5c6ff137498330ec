/*
 * Starts the Optimizely SDK with an API token picked by build type, and tags the session with the
 * current locale country as the market. initializeAsync is the entry point. It turns on verbose
 * logging and the edit gesture only outside release builds. reInitializeOptimizely applies the
 * market tag again and refreshes experiments. trackRevenue forwards a whole-number revenue amount.
 */
package com.hm.metrics.optimizely;

import android.app.Application;

import com.hm.utils.BuildConfigUtil;
import com.hm.utils.LocalizationFramework;
import com.optimizely.Optimizely;
import com.optimizely.integration.DefaultOptimizelyEventListener;

public class OptimizelyUtil {

    private static final String DEV_API_TOKEN = "<DEV_API_TOKEN>";
    private static final String RELEASE_API_TOKEN = "<RELEASE_API_TOKEN>";
    private static final String TAG_KEY_MARKET = "market";

    public static void initializeAsync(final Application application) {
        if (!BuildConfigUtil.isReleaseBuildType()) {
            Optimizely.setVerboseLogging(true);
        }

        setMarketCustomTag(application);

        Optimizely.setEditGestureEnabled(BuildConfigUtil.isReleaseBuildType() ? false : true);
        Optimizely.startOptimizelyWithAPIToken(getApiToken(), application, new DefaultOptimizelyEventListener());
    }

    /**
     * Refreshes the market tag, e.g. after the locale changes, before calling
     * Optimizely.refreshExperiments().
     */
    public static void reInitializeOptimizely(final Application application) {
        setMarketCustomTag(application);

        Optimizely.refreshExperiments();
    }

    public static void trackRevenue(int revenue) {
        // Revenue arrives already scaled to an int; the webview callback handler sends hundredths.
        // The second argument is passed as null.
        Optimizely.trackRevenue(revenue, null);
    }


    private static String getApiToken() {
        return BuildConfigUtil.isReleaseBuildType() ? RELEASE_API_TOKEN : DEV_API_TOKEN;
    }

    /**
     * Outside release builds a missing market fails fast with IllegalStateException; in release
     * builds the tag is just left unset and startup carries on.
     */
    private static void setMarketCustomTag(final Application application) {
        String market = LocalizationFramework.getLocaleCountry(application);
        if ((market == null) && (!BuildConfigUtil.isReleaseBuildType())) {
            throw new IllegalStateException("No selected market available when initializing Optimizely");
        }

        if (market != null) {
            Optimizely.setCustomTag(TAG_KEY_MARKET, market);
        }
    }

}
