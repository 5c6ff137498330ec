/*
 * Screen listing the user's pending deliveries, driven by a small state machine in mState (idle,
 * logging in, loading, loaded) across onStart and onResume. updateData marks loading, then on a
 * new thread requests pending orders and the user profile. It stores the parsed summary and
 * populates the list header, adapter and footer on the UI thread, or shows an empty view.
 * Not-logged-in answers route to login, and failures show error dialogs. Once loaded, later
 * resumes rebuild the views from the cached summary without a new request and reset pressed
 * backgrounds. A reload from the host activity refetches.
 */
package com.hm.features.myhm.pendingorders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesParser;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesSummary;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.userprofile.UserProfileJSONParser;
import com.hm.login.CustomerInfo;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

public class PendingOrdersFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    /**
     * Category and page id sent with the analytics page view on each populateView.
     */
    private static final String PAGE_CATEGORY = "MY_HM";
    private static final String PAGE_ID = "My Site - Pending Shippings";

    /**
     * IDLE makes onResume load. LOGGING_IN means login was launched. LOADING matches no onResume
     * branch, so a resume during a fetch does nothing. LOADED repopulates from mSummary.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOGGING_IN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    
    protected static final int REQUEST_EDIT_DELIVERY_INFORMATION = 1;
    protected static final int REQUEST_PENDING_ORDERS_DETAILS = 2;

    private PendingDeliveriesSummary mSummary;
    private ListView mListView;
    private PendingOrdersHeaderView mHeaderView;
    private PendingOrdersFooterView mFooterView;
    private PendingDeliveryAdapter mPendingDeliveryAdapter;
    private ViewGroup mNoOrdersViewGroup;
    private int mState = STATE_IDLE;
    /**
     * Set when onStart launches login, so the onResume right after it does nothing.
     */
    private boolean mSkipResume = false;
    private boolean mAddressChangeable;
    private Context mContext;
    /**
     * Profile flags passed to the header. They keep their previous values, false at first, when
     * the profile request fails.
     */
    private boolean mIsIdentityProtected;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used for requests, the adapter and routing.
        mContext = getActivity().getApplicationContext();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        clearActionBarButtons();
        setOnReloadListener(this);
        View view = inflater.inflate(R.layout.my_pending_orders, container, false);
        // Header and footer are inflated with no parent, which is why the InflateParams warning is
        // suppressed.
        mHeaderView = (PendingOrdersHeaderView) inflater.inflate(R.layout.my_pending_orders_header, null);
        mFooterView = (PendingOrdersFooterView) inflater.inflate(R.layout.my_pending_orders_footer, null);
        mListView = (ListView) view.findViewById(R.id.my_pending_orders_list);
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mPendingDeliveryAdapter = new PendingDeliveryAdapter(mContext);
        mListView.setAdapter(mPendingDeliveryAdapter);

        mNoOrdersViewGroup = (ViewGroup) view.findViewById(R.id.my_pending_orders_viewgroup_no_orders);
        setupLoadingSpinner(view, R.id.my_pending_orders_imageview_spinner);

        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A result of 2 resets to IDLE so onResume reloads. A result of 5 or RESULT_OK broadcasts
        // a change and reloads. Otherwise, if the cached status is logged out and no login is
        // running, login opens and the next resume is skipped.
        int lastFragmentResult = ((MainActivity)getActivity()).getLastFragmentResult();
        if (lastFragmentResult == 2) {
        	mState = STATE_IDLE;
        } else if (lastFragmentResult == 5 || lastFragmentResult == Activity.RESULT_OK) {
        	getActivity().sendBroadcast(new Intent("com.hm.features.myhm.intent.MY_HM_CHANGED"));
            updateData();
        } else if (!LoginUtils.getCachedLoginStatus().first && mState != STATE_LOGGING_IN) {
            mSkipResume = true;
            goToLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens item taps every time the screen comes back.
        mPendingDeliveryAdapter.enableItems();
        if (mSkipResume) {
            mSkipResume = false;
        } else if (mState == STATE_LOADED) {
            populateView();
            releaseViews();
        } else if (mState == STATE_LOGGING_IN) {
	        ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        } else if (mState == STATE_IDLE) {
            updateData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the activity cannot trigger a reload after the view is gone.
        setOnReloadListener(null);
    }
    
    private void goToLogin() {
        // The state is set before routing, so the next onStart does not launch a second login.
        mState = STATE_LOGGING_IN;
        Bundle bundle = new Bundle();
        bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        Router.gotoLink(getString(R.string.router_link_login), bundle, mContext);
    }
    
    private void updateData() {
        // Set before the thread starts, so a resume during the fetch matches no onResume branch.
        mState = STATE_LOADING;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setVisibility(View.GONE);
            }
        });
        // Both requests block, so they run off the UI thread. The view changes go through
        // runOnUiThread inside populateView's helpers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showLoadingSpinner();
                PendingDeliveriesParser parser = new PendingDeliveriesParser();
                int status = new HmRequest.Builder(mContext).get()
                        .service(WebService.Service.MY_PENDING_ORDERS).parser(parser).create().execute().getStatus();
                // A warning status still parses the data. The warning dialog below is shown in
                // addition to the result handling.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    HMError error = parser.getError();
                    // A NOT_LOGGED_IN error from the server routes to login and sets LOGGING_IN.
                    // Other errors only show a dialog, and mState stays LOADING.
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) {
                        goToLogin();
                    } else if (error != null) {                    
                        ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                    } else {
                        // The profile is a second, separate request. If it fails, the address and
                        // identity flags keep their earlier values.
                        CustomerInfo customerInfo = loadCustomerInfo();
                        if (customerInfo != null) {
                            mAddressChangeable = customerInfo.isAddressChangeable();
                            mIsIdentityProtected = customerInfo.isIdentityProtected();
                        }
                        mSummary = parser.getOrdersSummary();
                        populateView();
                        hideLoadingSpinner();
                        // LOADED is set after populating, so later resumes repopulate from
                        // mSummary.
                        mState = STATE_LOADED;
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    // A failed connection shows a popup that also finishes the screen.
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                }
                if (status == HmRequest.STATUS_WARNING) {
                    ErrorDialog.showErrorDialog(getActivity(),
                            HMWarning.getMessage(mActivity),
                            HMWarning.getMessage(mContext),
                            null);
                }
            }
        }).start();
    }
    
    /**
     * Returns the parsed customer info, or null when the profile request is not successful.
     */
    private CustomerInfo loadCustomerInfo() {
        UserProfileJSONParser parser = new UserProfileJSONParser();
        if (new HmRequest.Builder(mContext).get().service(WebService.Service.MY_PROFILE).parser(parser)
                .create().execute().isSuccess()) {
            return parser.getCustomerInfo();
        } else {
            return null;
        }
    }
    
    private void populateView() {
    	// Needs a non-null mSummary. It is called only after updateData stored one or when the
    	// state is LOADED.
    	if (!mSummary.getPendingDeliveries().isEmpty()) {
        	updateView(mSummary);
        }
        else {
            showNoPendingOrders();
        }
    	// A page view is tracked on every populate, including repopulation on resume.
    	trackPageView(PAGE_ID, PAGE_CATEGORY);
    }
    
    private void updateView(final PendingDeliveriesSummary summary) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHeaderView.updateView(summary, mIsIdentityProtected);
                mHeaderView.setAddressChangeable(mAddressChangeable);
                mFooterView.updateView(summary);
                // Clearing before adding makes the adapter hold exactly the summary's deliveries,
                // in the same order.
                mPendingDeliveryAdapter.clear();
                for (PendingDelivery pendingDelivery : summary.getPendingDeliveries()) {
                	mPendingDeliveryAdapter.add(pendingDelivery);
                }
                mPendingDeliveryAdapter.notifyDataSetChanged();
                // This is the reverse of showNoPendingOrders: the list is shown and the empty view
                // hidden.
                mListView.setVisibility(View.VISIBLE);
                mNoOrdersViewGroup.setVisibility(View.GONE);
            }
        });
    }

    private void releaseViews() {
        // Any exception while resetting the header or rows is swallowed, so resume continues.
        try {
            mHeaderView.showReleased(); 
            // Only children currently laid out are visited. The instanceof check skips the header
            // and footer views.
            for (int i=0;i<mListView.getChildCount();i++) {
                if (mListView.getChildAt(i) instanceof PendingDeliveryItem) {
                    ((PendingDeliveryItem)mListView.getChildAt(i)).showReleased();
                }
            }
        } catch (Exception e) {
           
        }
    }

    private void showNoPendingOrders() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoOrdersViewGroup.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onReload() {
        updateData();
    }

    /**
     * Builds an analytics page view from the given name and category and sends it.
     */
    public void trackPageView(String pageName, String pageCategory) {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(pageName);
        pageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(pageView);
    }
}
