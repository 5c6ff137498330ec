// Stand-in for the Facebook SDK's AppLinkData (shrunk name com.facebook.b.a_2; not served by any
// registry). An app link opened from Facebook carries its data in the launch intent's
// "al_applink_data" bundle; deferred app links would come from the service, which this stand-in
// does not have, so none is ever found.
package com.facebook.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class a_2 {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(a_2 appLinkData);
    }

    private final Uri targetUri;

    private a_2(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** AppLinkData.createFromActivity(activity): the app link data of the launch intent, or null. */
    public static a_2 a(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Bundle data = intent == null ? null : intent.getBundleExtra("al_applink_data");
        if (data == null) {
            return null;
        }
        String target = data.getString("target_url");
        return new a_2(target == null ? null : Uri.parse(target));
    }

    /** AppLinkData.fetchDeferredAppLinkData(context, handler): the handler gets null (no deferred link). */
    public static void a(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    /** getTargetUri() */
    public Uri a() {
        return targetUri;
    }
}
