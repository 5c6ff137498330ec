/*
 * Reacts to the site-status signals raised by the interceptor by first cancelling every queued and
 * running call on the shared client. It then either shows a full-screen blocking message or, for
 * failover, only logs. Queue and site-closed events are also reported to the error tracker before
 * the message appears.
 */
package com.hm.scom;

import android.content.Context;

import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import okhttp3.OkHttpClient;

public class SiteErrorHandler implements SiteErrorInterceptor.OnSiteErrorListener {

    private final OkHttpClient mHttpClient;
    private final Context mContext;

    public SiteErrorHandler(OkHttpClient client, Context context) {
        mHttpClient = client;
        mContext = context;
    }

    @Override
    public void onQueueSign() {
        // Cancelling first means no pending calls keep running behind the blocking screen.
        mHttpClient.dispatcher().cancelAll();
        TealiumErrorUtil.trackError("QUEUE SIGN");
        // Transactional markets and other markets use different text keys, and the same flag picks
        // both the body and the title.
        String infoText = Texts.get(mContext, LocalizationFramework.isTransactional(mContext)
                ? "error.queue.sign"
                : "error.queue.sign.ntx");
        String titleText = Texts.get(mContext, LocalizationFramework.isTransactional(mContext)
                ? "error.queue.sign.title"
                : "error.queue.sign.title.ntx");
        SiteErrorUtil.displayBlockingMessage(mContext, titleText, infoText);
    }

    @Override
    public void onFailover() {
        mHttpClient.dispatcher().cancelAll();
        String infoText = Texts.get(mContext, "error.no.connection.to.service");
        DebugUtils.log(SiteErrorHandler.class.getName(), infoText);
    }

    @Override
    public void onSiteClosed() {
        mHttpClient.dispatcher().cancelAll();
        TealiumErrorUtil.trackError("SITE CLOSED");
        SiteErrorUtil.displayBlockingMessage(mContext,
                Texts.get(mContext, "error.site.closed.title"),
                Texts.get(mContext, "error.site.closed"));
    }
}
