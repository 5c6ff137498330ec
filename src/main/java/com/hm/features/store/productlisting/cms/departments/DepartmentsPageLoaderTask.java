/*
 * Fetches a CMS department or subdepartment page over the network and hands the parsed page to a
 * listener. Both public load methods build a URL from the preview scheme plus a directory path,
 * then go through one request builder with the shared parser attached. When the response arrives,
 * the page is read back from that parser. Only the latest request and listener are kept, so cancel
 * and the callback apply to the most recent load.
 */
package com.hm.features.store.productlisting.cms.departments;

import android.content.Context;

import com.hm.app.DirectoryUtil;
import com.hm.cms.component.CmsPageParser;
import com.hm.cms.component.HmPage;
import com.hm.preview.PreviewUtils;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;

public class DepartmentsPageLoaderTask implements Callback {
    /**
     * Reused by every request; onResponse reads whatever page it last parsed.
     */
    private final CmsPageParser mParser = new CmsPageParser();
    private Context mContext;
    DepartmentsPageLoadedListener mListener;
    private HmRequest mHmRequest;

    public DepartmentsPageLoaderTask(Context context) {
        mContext = context;
    }

    public void cancel() {
        if (mHmRequest != null) {
            mHmRequest.cancel();
        }
    }

    public void loadDepartmentPageData(final String departmentId, final DepartmentsPageLoadedListener listener) {

        final String pageURL = DirectoryUtil.getDepartmentPageURL(mContext, departmentId);
        loadAndParseDataWithUrl(PreviewUtils.getScheme(mContext) + pageURL, listener);
    }

    public void loadProductsPageData(String subdepartmentId, DepartmentsPageLoadedListener listener) {
        String pageURL = DirectoryUtil.getSubdepartmentPageURL(mContext, subdepartmentId);
        loadAndParseDataWithUrl(PreviewUtils.getScheme(mContext) + pageURL, listener);
    }

    private void loadAndParseDataWithUrl(String weblinkUrl, DepartmentsPageLoadedListener listener) {
        // Replaces any earlier request reference without cancelling it, so a later cancel()
        // reaches only this one.
        mHmRequest = new HmRequest.Builder(mContext)
                .get()
                .url(weblinkUrl)
                .serviceType(WebService.SERVICE_TYPE_V2)
                .parser(mParser)
                .create();
        // Set before enqueue so the listener is in place whenever onResponse runs.
        mListener = listener;
        mHmRequest.enqueue(this);
    }

    @Override
    public void onResponse(HmResponse response) {
        HmPage mHmPage = mParser.getHmPage();
        // The raw response travels with the page so the listener can inspect its outcome.
        mListener.onDepartmentLoadingComplete(mHmPage, response);
    }

    public interface DepartmentsPageLoadedListener {
        void onDepartmentLoadingComplete(HmPage hmPage, HmResponse response);
    }
}
