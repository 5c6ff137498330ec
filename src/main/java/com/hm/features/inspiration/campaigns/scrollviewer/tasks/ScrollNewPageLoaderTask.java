/*
 * Wraps one asynchronous GET of a CMS page URL, which CmsPageParser parses into an HmPage. The
 * request is built in the constructor. enqueue starts it with this object as the response
 * callback, and abort cancels it. onResponse forwards either the parsed page or a network error to
 * the caller's Callback.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.tasks;

import android.content.Context;

import com.hm.cms.component.CmsPageParser;
import com.hm.cms.component.HmPage;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;

public class ScrollNewPageLoaderTask implements com.hm.scom.Callback
{
    private final Callback mCallback;
    private final CmsPageParser mCmsPageParser = new CmsPageParser();
    private final HmRequest mHmRequest;
    
    public interface Callback
    {
        public void onNetworkError();
        void onCampaignContainerReady(HmPage container);
    }
    
    public ScrollNewPageLoaderTask(Context context, Callback callback, String url)
    {
        mCallback = callback;
        mHmRequest = new HmRequest.Builder(context).get().serviceType(WebService.SERVICE_TYPE_NORMAL).url(url).parser(mCmsPageParser).create();
    }

    public void enqueue()
    {
        mHmRequest.enqueue(this);
    }

    public void abort()
    {
        mHmRequest.cancel();
    }
    
    @Override
    public void onResponse(HmResponse response)
    {
        // On failure the parser's page is never read, and only onNetworkError is reported.
        if (response.isSuccess())
        {
            HmPage container = mCmsPageParser.getHmPage();
            mCallback.onCampaignContainerReady(container);
        }
        else
        {
            mCallback.onNetworkError();
        }
    }
}
