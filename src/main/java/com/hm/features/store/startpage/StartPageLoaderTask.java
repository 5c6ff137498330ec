/*
 * Wraps a single GET request for a CMS page URL with a CmsPageParser attached. enqueue sends the
 * request, abort cancels it, and onResponse passes the parsed HmPage to the Callback. The request
 * is built once in the constructor, so each load needs a new task.
 */
package com.hm.features.store.startpage;

import android.content.Context;

import com.hm.cms.component.CmsPageParser;
import com.hm.cms.component.HmPage;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;

/**
 * Loads and parses start page.
 */
public class StartPageLoaderTask implements com.hm.scom.Callback {

    /**
     * The same parser is given to the request, so onResponse reads the parsed page from it rather
     * than from the response.
     */
    private final CmsPageParser mCmsPageParser = new CmsPageParser();
    private final Callback mCallback;
    private final HmRequest mHmRequest;

    public StartPageLoaderTask(final Context context, final Callback callback, final String conversionStartPageURL) {
        mCallback = callback;
        mHmRequest = new HmRequest.Builder(context)
                .get()
                .serviceType(WebService.SERVICE_TYPE_NORMAL)
                .url(conversionStartPageURL)
                .parser(mCmsPageParser)
                .create();
    }

    public void enqueue() {
        mHmRequest.enqueue(this);
    }

    public void abort() {
        mHmRequest.cancel();
    }

    @Override
    public void onResponse(final HmResponse response) {
        // The response itself is not inspected. Whatever the parser holds is passed on, and
        // StartPageFragment.onCompleted shows an error dialog for a null page.
        HmPage hmPage = mCmsPageParser.getHmPage();
        mCallback.onCompleted(hmPage);
    }

    /**
     * Receives the parsed page on completion of the request.
     */
    public interface Callback {
        void onCompleted(HmPage hmPage);
    }
}
