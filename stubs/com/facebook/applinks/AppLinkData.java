// Stand-in for the Facebook SDK's AppLinkData (not served by any
// registry). An app link opened from Facebook carries its data in the launch intent's
// "al_applink_data" bundle; deferred app links would come from the service, which this stand-in
// does not have, so none is ever found.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The app link data of the launch intent, or null. */
    public static AppLinkData createFromActivity(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Bundle data = intent == null ? null : intent.getBundleExtra("al_applink_data");
        if (data == null) {
            return null;
        }
        String target = data.getString("target_url");
        return new AppLinkData(target == null ? null : Uri.parse(target));
    }

    /** The handler gets null (no deferred link). */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // This stub calls the handler synchronously on the caller's thread, whereas the SDK
        // fetches on a background thread and calls back from there.
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
