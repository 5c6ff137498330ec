/*
 * Static helpers around the Adobe Mobile SDK. initAdobeExperienceCloud binds the SDK to a context
 * and opts the user in. initAdobePush passes the current Firebase instance token on as the push
 * identifier. trackTargetableId sends a state hit carrying the id and also writes it to the server
 * log.
 */
package com.hm.metrics.adobe;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hm.features.notifications.NotificationUtils;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.BuildConfigUtil;

import java.util.HashMap;
import java.util.Map;

public class AdobeUtil {

    public static void initAdobeExperienceCloud(Context context){
        Config.setContext(context);
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        // Verbose SDK logging is turned on for every build type except release.
        Config.setDebugLogging(!BuildConfigUtil.isReleaseBuildType());
    }

    public static void initAdobePush(){
        registerPushToken(FirebaseInstanceId.getInstance().getToken());
    }

    public static void registerPushToken(String token) {
        Config.setPushIdentifier(token);
    }

    public static void trackTargetableId(Context context, String targetableId){
        Map<String, Object> targetableData = new HashMap<>();
        targetableData.put("targetable_id", targetableId);
        Analytics.trackState("extra", targetableData);
        ServerLogger.getLogger(NotificationUtils.class).info(context, "targetable_id: " + targetableId);
    }
}
