/*
 * Shows the top-level customer-service entries in an animated list. loadItems runs the
 * CUSTOMER_SERVICE request synchronously on a background thread, parses the response with
 * CSParser, and posts an adapter holding the parsed root elements to the UI thread. The load runs
 * once on view creation and again whenever the activity asks for a reload. The reload listener is
 * registered in onCreateView and cleared in onDestroyView. Each row is a CustomerServiceStartItem
 * bound to one element.
 */
package com.hm.features.customerservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class CustomerServiceStartFragment extends HMFragment implements HMActivity.OnReloadListener,TealiumPage {

    private static final String PAGE_CATEGORY = "CUSTOMER_SERVICE";

    private static final String PAGE_ID = "CS Start";

    /**
     * Set in onCreateView, then given an adapter on the UI thread once loading finishes.
     */
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        setOnReloadListener(this);
        View rootView = inflater.inflate(R.layout.cs_start_page, container, false);
        setupLoadingSpinner(rootView, R.id.cs_start_page_imageview_spinner);
        mListView = (ListView) rootView.findViewById(R.id.cs_start_page_listview_list);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mActivity, R.anim.list_layout_controller);
        mListView.setLayoutAnimation(controller);
        loadItems();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	setOnReloadListener(null);
    }

    private void loadItems() {
        showLoadingSpinner();
        // request.execute() blocks, so it runs on a new thread. The list adapter is set through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CSParser parser = new CSParser();
                HmRequest request = new HmRequest.Builder(mActivity).get()
                        .service(WebService.Service.CUSTOMER_SERVICE)
                        .parser(parser).create();
                // Only the returned status decides the branch below. The parser's error is read
                // afterwards to choose a message.
                int status = request.execute().getStatus();
                HMError error = parser.getError();
                hideLoadingSpinner();
                // Status 1 and 2 carry usable data, 0 means no connection
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    final ArrayList<CSElement> items = parser.getCSElements();
                    // With no items, a dialog appears only if the parser recorded an error.
                    // Otherwise the list stays empty.
                    if (items == null || items.size() <= 0) {
                        if (error != null) {
                            ErrorDialog.showSmartErrorDialog(mActivity, error, true);
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Copies the parsed list into an array sized to it, then records
                                // the page view once the list is populated.
                                mListView.setAdapter(new Adapter(items.toArray(new CSElement[items.size()])));
                                trackPageView(PAGE_ID, PAGE_CATEGORY);
                            }
                        });
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    // STATUS_FAIL shows the no-connection popup, which also finishes the activity.
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
                }
                // Checked separately from the branches above, so a warning both shows the loaded
                // list and shows the warning dialog.
                if (status == HmRequest.STATUS_WARNING) {
                    String mErrorMessage = HMWarning.getMessage(mActivity);
                    ErrorDialog.showErrorDialog(mActivity, mErrorMessage, mErrorMessage, null);
                }
            }
        }).start();

    }

    /**
     * A fixed-size array adapter in which each item's id is its position.
     */
    private class Adapter extends BaseAdapter {

        private CSElement[] mItems;

        public Adapter(CSElement[] items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The inflated row's root must be a CustomerServiceStartItem for the cast below to
                // work. Recycled rows are rebound to their new element every time.
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.cs_start_page_item, null);
            }
            ((CustomerServiceStartItem) convertView).setStartPageItem(mItems[position]);
            return convertView;
        }
    }

    @Override
    public void onReload() {
        // Fetches the data again, and the result replaces the current adapter.
        loadItems();
    }
    
    public void trackPageView(String pageId, String pageCategory) {
        TealiumPageView data = new TealiumPageView();
        data.setPageId(pageId);
        data.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(data);
    }
}
