package com.hm.app;

import android.app.Application;

import com.hm.features.notifications.RalnevanHMManger;
import com.hm.metrics.adobe.AdobeUtil;
import com.hm.metrics.optimizely.OptimizelyUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.preview.PreviewUtils;
import com.hm.utils.AppUpdateUtils;
import com.hm.utils.CrashlyticsUtil;

public class HmApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens first so that crashes in later startup code are reported.
        CrashlyticsUtil.register(this);
        TealiumUtil.initTealium(this, PreviewUtils.getSetting(this, PreviewUtils.SETTING_TEALIUM_ENVIRONMENT));
        AdobeUtil.initAdobeExperienceCloud(this);
        OptimizelyUtil.initializeAsync(this);
        // Tasks that run once after the app was updated (e.g. the proximity SDK's own notification off)
        AppUpdateUtils.update(this);
        // The proximity SDK starts again once the first market choice has registered it
        RalnevanHMManger.insure(this);
    }
}
