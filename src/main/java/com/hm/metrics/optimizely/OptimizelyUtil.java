package com.hm.metrics.optimizely;

import android.app.Application;

import com.hm.utils.BuildConfigUtil;
import com.hm.utils.LocalizationFramework;
import com.optimizely.d_2;
import com.optimizely.integration.a_2;

public class OptimizelyUtil {

    private static final String DEV_API_TOKEN = "<DEV_API_TOKEN>";
    private static final String RELEASE_API_TOKEN = "<RELEASE_API_TOKEN>";
    private static final String TAG_KEY_MARKET = "market";

    /**
     * Debug mode and the market tag are set before the start call, so they apply from the first
     * session.
     */
    public static void initializeAsync(final Application application) {
        if (!BuildConfigUtil.isReleaseBuildType()) {
            d_2.a(true);
        }

        setMarketCustomTag(application);

        // The flag is true only on non-release builds.
        d_2.d(BuildConfigUtil.isReleaseBuildType() ? false : true);
        d_2.a(getApiToken(), application, new a_2());
    }

    /**
     * Refreshes the market tag, e.g. after the locale changes, before calling d_2.f().
     */
    public static void reInitializeOptimizely(final Application application) {
        setMarketCustomTag(application);

        d_2.f();
    }

    public static void trackRevenue(int revenue) {
        d_2.a(revenue, null);
    }


    private static String getApiToken() {
        return BuildConfigUtil.isReleaseBuildType() ? RELEASE_API_TOKEN : DEV_API_TOKEN;
    }

    /**
     * A missing market fails fast on non-release builds; release builds just skip the tag instead
     * of crashing.
     */
    private static void setMarketCustomTag(final Application application) {
        String market = LocalizationFramework.getLocaleCountry(application);
        if ((market == null) && (!BuildConfigUtil.isReleaseBuildType())) {
            throw new IllegalStateException("No selected market available when initializing Optimizely");
        }

        if (market != null) {
            d_2.c(TAG_KEY_MARKET, market);
        }
    }

}
