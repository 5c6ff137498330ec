package com.hm.app;

import android.app.Application;

import com.hm.utils.CrashlyticsUtil;

public class HmApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens first so that crashes in later startup code are reported.
        CrashlyticsUtil.register(this);
    }
}
