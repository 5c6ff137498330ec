/*
 * Reacts to site-status signals passed on by OnlineStatusInterceptor. A full closure cancels every
 * call queued or running on the given client and shows a blocking message. A warning opens
 * HMWarningActivity unless its id equals the one HMWarning has stored. The texts arrive
 * URL-encoded and are decoded as UTF-8, with localized texts used if decoding throws.
 */
package com.hm.scom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hm.app.HMWarning;
import com.hm.app.HMWarningActivity;
import com.hm.text.Texts;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.OkHttpClient;

public class OnlineStatusHandler implements OnlineStatusInterceptor.OnOnlineStatusListener {

    private final OkHttpClient mHttpClient;
    private final Context mContext;

    public OnlineStatusHandler(OkHttpClient client, Context context) {
        mHttpClient = client;
        mContext = context;
    }

    @Override
    public void onCompletelyClosed(String jsonMessage) {
        // Cancel all ongoing requests
        mHttpClient.dispatcher().cancelAll();

        // Handle the message
        String siteClosedMessage;
        try {
            // Decoding example: "Site%20is+closed" becomes "Site is closed", since '+' decodes to
            // a space.
            siteClosedMessage = URLDecoder.decode(jsonMessage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            siteClosedMessage = Texts.get(mContext, "error.site.closed");
        }

        // The title is passed empty; only the decoded message is shown.
        SiteErrorUtil.displayBlockingMessage(mContext, "", siteClosedMessage);
    }

    @Override
    public void onWarningPresent(String warningId, String title, String message) {
        // Show HMWarningActivity
        if (isUnseenWarning(warningId)) {
            String infoText;
            String titleText;
            try {
                // A part that the response lacks is shown empty.
                infoText = message != null ? URLDecoder.decode(message, "UTF-8") : "";
                titleText = title != null ? URLDecoder.decode(title, "UTF-8") : "";
            } catch (UnsupportedEncodingException e) {
                infoText = Texts.get(mContext, "error.site.closed");
                titleText = Texts.get(mContext, "error.site.closed.title");
            }

            Intent warningIntent = new Intent(mContext, HMWarningActivity.class);
            warningIntent.putExtra("extra_warn_id", warningId);
            warningIntent.putExtra("extra_info_text", infoText);
            warningIntent.putExtra("extra_title_text", titleText);
            // Needed because mContext need not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(warningIntent);
        }
    }

    /**
     * An empty or missing stored id counts every warning as unseen. Example: stored "w1" with
     * incoming "w1" gives false, and incoming "w2" gives true.
     */
    private boolean isUnseenWarning(String warningId) {
        String seenWarningId = HMWarning.getId(mContext);
        if (!TextUtils.isEmpty(seenWarningId)) {
            return !seenWarningId.equals(warningId);
        } else {
            return true;
        }
    }
}
