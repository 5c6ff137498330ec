/*
 * Starts the Tealium SDK once and sends page views and events to it. Each call merges the
 * trackable's own parameters with debug, push, referrer and global data. initTealium must run
 * first, because it stores the application context. Until then, trackPageView and trackEvent
 * return without sending. Page views are also sent to Adobe Analytics. The last payload sent to
 * Tealium is kept for getCachedTrackingParams.
 */
package com.hm.metrics.telium;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.notifications.NotificationDatabase;
import com.hm.features.notifications.NotificationUtils;
import com.hm.metrics.telium.components.PushNotificationComponent;
import com.hm.metrics.telium.components.ReferrerComponent;
import com.hm.metrics.telium.trackables.TealiumTrackable;
import com.hm.metrics.telium.trackables.events.TealiumEvent;
import com.hm.metrics.telium.trackables.events.WebViewEvent;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.metrics.telium.trackables.pageviews.WebViewPageView;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

public class TealiumUtil {

    private static final String TEALIUM_CLIENT = "hm";
    private static final String TEALIUM_APP_ID = "joshua-app-android";

    public static String TEALIUM_NOT_SET = "Unknown";

    private static final boolean TRACKING_ENABLED = true;

    private static final String UDO_KEY_DEBUG_TRACKING_CALL_ORIGIN = "DEBUG_TRACKING_CALL_ORIGIN";

    /**
     * Set on the first successful init, so later initTealium calls do nothing.
     */
    private static boolean sInitialized;

    /**
     * The application context, set only by initTealium; while it is null, the public tracking
     * methods skip all work.
     */
    private static Context sContext;

    /**
     * Holds a reference to the last Tealium payload built by track, and is null until the first
     * call.
     */
    private static Map<String, Object> sCachedTrackingParams;

    /**
     * <p>
     * Call this method in the application onCreate() method to start the Tealium SDK.
     * </p>
     * <p>
     * If no environment is given, the environment is chosen by build type.
     */
    public static void initTealium(Application application, String environment) {
        if (!isTrackingEnabled() || sInitialized) {
            return;
        }
        sInitialized = true;
        sContext = application.getApplicationContext();
        // An empty or null environment falls back to the prod or dev resource string, chosen by
        // build type.
        String environmentName = TextUtils.isEmpty(environment) ? getTealiumEnvironment(sContext) : environment;
        com.tealium.library.Tealium.Config config = com.tealium.library.Tealium.Config.create(
                application,
                TEALIUM_CLIENT,
                TEALIUM_APP_ID,
                environmentName);

        // Verbose SDK logging is turned on only for debuggable builds.
        if (BuildConfigUtil.isDebuggable(sContext.getApplicationInfo())) {
            config.setLibraryLogLevel(com.tealium.library.Tealium.LogLevel.VERBOSE);
        }

        com.tealium.library.Tealium.initialize(config);
    }

    public static boolean isTrackingEnabled() {
        return TRACKING_ENABLED;
    }

    private static String getTealiumEnvironment(Context context) {
        String tealiumEnvironment;
        if (BuildConfigUtil.isReleaseBuildType()) {
            tealiumEnvironment = context.getString(R.string.tealium_environment_prod);
        } else {
            tealiumEnvironment = context.getString(R.string.tealium_environment_dev);
        }
        return tealiumEnvironment;
    }

    /**
     * Use {@link TealiumPageView#setPageId(String)} and {@link TealiumPageView#setPageCategory(String)}
     * to specify the tracking parameters.
     *
     * @param pageView the page view to track
     */
    public static void trackPageView(TealiumPageView pageView) {
        if (!isTrackingEnabled() || pageView == null || sContext == null) {
            return;
        }
        // The map returned by the page view is changed in place: the debug, push, referrer and
        // global keys are added to it.
        Map<String, Object> pageViewParams = pageView.getTrackingParameters();
        pageViewParams.putAll(getDebugParameters(pageView));
        //check if we have a clicked push notification
        if (NotificationUtils.getClickedNotificationId() != -1L) {
            pageViewParams.putAll(getPushParameters());
        }
        pageViewParams.putAll(getReferrerParameters());
        // track puts the page values over the global data, so page values win in Tealium. The
        // global map is added afterwards, so global values win for Adobe when keys are shared.
        track(pageViewParams, "view");
        //add global data to the params
        pageViewParams.putAll(GlobalTrackingData.getDataAsMap(sContext));
        //send the state to Adobe Analytics including the global data
        Analytics.trackState(pageView.getPageId(), pageViewParams);

    }

    /**
     * Push notification parameters
     */
    private static Map<String, Object> getPushParameters() {
        final PushNotificationComponent pushComponent = new PushNotificationComponent(sContext);
        long notificationId = NotificationUtils.getClickedNotificationId();
        // The clicked id is reset to -1 after it is read, so push data is attached only to the
        // first page view after a notification click.
        if (notificationId != -1L) {
            pushComponent.setNotification(NotificationDatabase.getInstance(sContext).getItem(sContext, notificationId));
            NotificationUtils.setClickedNotificationId(-1L);
        }
        return pushComponent.getTrackingParameters();
    }

    /**
     * Referrer parameters
     */
    private static Map<String, Object> getReferrerParameters() {
        final ReferrerComponent component = new ReferrerComponent(sContext);
        return component.getTrackingParameters();
    }

    /**
     * Tracks the parameters of the given event as a link.
     *
     * @param event the event to track
     */
    public static void trackEvent(TealiumEvent event) {
        if (!isTrackingEnabled() || event == null || sContext == null) {
            return;
        }
        // Debug keys are added to the event's own map, so events that return a shared map keep
        // those keys.
        Map<String, Object> params = event.getTrackingParameters();
        params.putAll(getDebugParameters(event));
        track(params, "link");
    }

    private static Map<String, Object> getDebugParameters(TealiumTrackable trackable) {
        final Map<String, Object> params = new HashMap<>(1);
        // Release builds get an empty map, so the call-origin key only appears when debugging.
        if (BuildConfigUtil.isDebuggable(sContext.getApplicationInfo())) {
            // Web view trackables are marked WEB_VIEW; every other trackable is marked
            // NATIVE_VIEW.
            if (trackable instanceof WebViewEvent || trackable instanceof WebViewPageView) {
                params.put(UDO_KEY_DEBUG_TRACKING_CALL_ORIGIN, "WEB_VIEW");
            } else {
                params.put(UDO_KEY_DEBUG_TRACKING_CALL_ORIGIN, "NATIVE_VIEW");
            }
        }
        return params;
    }

    private static void track(Map<String, Object> data, String type) {
        if (!isTrackingEnabled()) {
            return;
        }
        // Global data goes in first and the caller's data is put on top. For example, a
        // session_market in data replaces the global one.
        Map<String, Object> payload = new HashMap<>(GlobalTrackingData.getDataAsMap(sContext));
        if (data != null) {
            payload.putAll(data);
        }
        // The cached map is the same object handed to the SDK, not a copy.
        sCachedTrackingParams = payload;

        DebugUtils.verbose(String.format("TealiumSDK.track. Event type is %s, payload %s", type, payload));
        // The type is "view" for page views and "link" for events.
        com.tealium.library.Tealium.track(null, payload, type);
    }

    public static void trackUnknown(HMFragment fragment) {
        if (fragment == null) {
            return;
        }

        TealiumPageView view = new TealiumPageView();
        // getCanonicalName returns null for anonymous and local classes, so such fragments are
        // tracked with a null page id.
        view.setPageId(fragment.getClass().getCanonicalName());
        view.setPageCategory(TEALIUM_NOT_SET);
        trackPageView(view);
    }

    /**
     * Returns the stored map itself, so changes made by a caller affect the cached value.
     */
    public static Map<String, Object> getCachedTrackingParams() {
        return sCachedTrackingParams;
    }

}
