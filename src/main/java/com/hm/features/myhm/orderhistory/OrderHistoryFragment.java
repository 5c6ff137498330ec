/*
 * Shows the signed-in user's delivery packages as a list, with a horizontal strip of recommended
 * products below it. onStart sends a user who is not logged in to the login route, and onResume
 * then acts on mState: idle starts a load, loaded redraws the existing adapter, and logging-in
 * finishes the fragment as cancelled. loadDeliveryPackages fetches and parses the packages on a
 * worker thread, builds the adapter, posts populateView to the UI thread and then calls
 * fetchPraLocations. The recommendations request completes asynchronously in onResponse, which
 * fills the strip. A reload from the host activity restarts the package load.
 */
package com.hm.features.myhm.orderhistory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.adapter.PraAdapter;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.myhm.Utils.ListViewUtil;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class OrderHistoryFragment extends HMFragment implements HMActivity.OnReloadListener,
        TealiumPage, Callback {

    private static final String PAGE_ID = "My Purchases";
    private static final String PAGE_CATEGORY = "MY_HM";

    /**
     * States of the login and load cycle kept in mState; onResume picks its action from the
     * current one.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_LOGGING_IN = 1;
    private final static int STATE_LOADING = 2;
    private final static int STATE_LOADED = 3;

    private ListView mList;
    private DeliveryPackageAdapter mAdapter;
    private PraAdapter mOrderHistoryPraAdapter;
    private View mPraHeadingLayout;
    private TextView mPraHeadingTextview;
    private RecyclerView mOderHistoryPraRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;
    private RecommendedProductsParser mRecommendedProductsParser;

    private int mState = STATE_IDLE;
    /**
     * Set when onStart has just started the login route, so the onResume that follows does nothing
     * and mState stays logging-in until the next resume.
     */
    private boolean mSkipResume = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so the worker thread in loadDeliveryPackages can build
        // its request and adapter from it.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        clearActionBarButtons();
        // Registers this fragment so a reload from the host activity calls onReload; onDestroyView
        // clears it again.
        setOnReloadListener(this);

        View view = inflater.inflate(R.layout.my_shopping, container, false);

        mList = (ListView) view.findViewById(R.id.list_view);
        mPraHeadingLayout = view.findViewById(R.id.my_hm_PRA_header_view);
        mPraHeadingTextview = (TextView) view.findViewById(R.id.pra_heading);
        mOderHistoryPraRecyclerView=  (RecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the recommended products out as a sideways-scrolling row.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mOderHistoryPraRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts empty; onResponse gives it items once recommendations arrive.
        mOrderHistoryPraAdapter = new PraAdapter(VirtualCategory.PRA12);
        mOderHistoryPraRecyclerView.setAdapter(mOrderHistoryPraAdapter);
        setupLoadingSpinner(view, R.id.my_shopping_imageview_spinner);
        return view;
    }

    /**
     * Requests the recommended products for this page. The parser is kept in a field because
     * onResponse reads the products and title from it. Nothing is sent when the fragment has no
     * context or is not added, since getString needs an attached fragment.
     */
    private void fetchPraLocations() {

        if (getContext() != null && isAdded()) {
            mRecommendedProductsParser =new RecommendedProductsParser(getContext());
            // enqueue runs the request asynchronously with this fragment as Callback, so the
            // result arrives in onResponse.
            new HmRequest.Builder(getContext()).get().url(
                    WebService.buildUrl(getContext(),
                            getString(R.string.url_order_history_recommended_products ),
                            true,
                            true)).serviceType(WebService.SERVICE_TYPE_V2)
                            .parser(mRecommendedProductsParser)
                            .create()
                            .enqueue(this);
        }
    }


 @Override
    public void onStart() {
        super.onStart();
        // A result code of 2 resets mState to idle so the following onResume starts a fresh load;
        // any other code falls through to the login check.
        if (getResultCode() == 2) {
            mState = STATE_IDLE;
        } else {
            // The first value of the cached login status is used as the logged-in flag.
            if (!LoginUtils.getCachedLoginStatus().first && mState != STATE_LOGGING_IN) {
                // Not logged in, and not just finished logging in, so go to the login screen.
                mSkipResume = true;
                goToLogin();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: the user leaves the login screen without signing in; onStart sees mState
        // logging-in and does not redirect again, so this branch finishes the fragment with
        // RESULT_CANCELED.
        if (mSkipResume) {
            mSkipResume = false;
        } else if (mState == STATE_LOADED) {
            // Loaded: the adapter already holds the packages, so the list is redrawn with no new
            // package request, while recommendations are requested again.
            populateView();
            fetchPraLocations();
        } else if (mState == STATE_LOGGING_IN) {
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        } else if (mState == STATE_IDLE) {
            loadDeliveryPackages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setOnReloadListener(null);
    }

    private void goToLogin() {
        // Setting the state before routing is what lets onStart skip a second redirect on return
        // and lets onResume decide between finishing and loading.
        mState = STATE_LOGGING_IN;
        // Route to login.
        Bundle bundle = new Bundle();
        bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        Router.gotoLink(getString(R.string.router_link_login), bundle, mActivity);
    }


    private void loadDeliveryPackages() {
        // Marks loading so a resume during the request neither starts another load nor redraws;
        // onReload can still start another thread.
        mState = STATE_LOADING;
        showLoadingSpinner();

        // execute() blocks until the response is parsed, so the request runs on a new thread
        // instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeliveryPackageParser parser = new DeliveryPackageParser();
                final int status =
                        new HmRequest.Builder(mContext)
                                .get()
                                .service(WebService.Service.MY_SHOPPING)
                                .parser(parser)
                                .create()
                                .execute()
                                .getStatus();
                // Both OK and WARNING carry a parsed body; a warning also shows a dialog further
                // down.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    HMError error = parser.getError();
                    // A not-logged-in error from the server routes to login again and sets mState
                    // to logging-in.
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) {
                        goToLogin();
                    } else {
                        if (error != null) {
                            ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                        } else {
                            ArrayList<DeliveryPackage> deliveryPackages = parser.getDeliveryPackages();
                            mAdapter = new DeliveryPackageAdapter(mContext, deliveryPackages);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view can be destroyed before the posted runnable runs;
                                    // populateView needs the list and root view, so it returns
                                    // early.
                                    if (getView() == null) {
                                        return;
                                    }
                                    populateView();
                                }
                            });
                            mState = STATE_LOADED;
                         }
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity()); 
                }
                if (status == HmRequest.STATUS_WARNING) {
                    ErrorDialog.showErrorDialog(getActivity(),
                            HMWarning.getMessage(mActivity),
                            HMWarning.getMessage(mContext), null);
                }
                // The spinner is hidden and recommendations requested after every outcome, errors
                // and failures included.
                hideLoadingSpinner();
                fetchPraLocations();
            }
        }).start();
    }

    private void populateView() {
        // With no packages the list is replaced by the empty message, and the page view is tracked
        // only when at least one package exists.
        if (mAdapter.getCount() == 0) {
            showEmptyView(true);
        } else {
            mList.setAdapter(mAdapter);
            trackPageView(PAGE_ID, PAGE_CATEGORY);
        }
        // Sizes the list from its children's heights; onResponse repeats this after
        // recommendations load.
        ListViewUtil.setListViewHeightBasedOnChildren(mList);

    }

    /**
     * Switches between the list and the empty-message text; getView() must not be null when this
     * runs.
     */
    private void showEmptyView(boolean visible) {
        if (visible) {
            mList.setVisibility(View.GONE);
            View emptyMessageView = getView().findViewById(R.id.my_shopping_textview_empty_message);
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            View emptyMessageView = getView().findViewById(R.id.my_shopping_textview_empty_message);
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReload() {
        loadDeliveryPackages();
    }

    /**
     * Sends a Tealium page view with the given id and category; populateView passes "My Purchases"
     * and "MY_HM".
     */
    public void trackPageView(String pageId, String pageCategory) {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(pageId);
        pageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(pageView);
    }

    /**
     * Runs when the recommendations request completes; it re-measures the list, then shows the
     * heading, title and products only when the parser returned at least one product.
     */
    @Override
    public void onResponse(HmResponse hmResponse) {
        ListViewUtil.setListViewHeightBasedOnChildren(mList);
        if (!mRecommendedProductsParser.getProducts().isEmpty()
                && mRecommendedProductsParser != null) {
            mPraHeadingLayout.setVisibility(View.VISIBLE);
            mPraHeadingTextview.setText(mRecommendedProductsParser.getTitle());
            mOrderHistoryPraAdapter.setItems(mRecommendedProductsParser.getProducts());
        }
    }

}
