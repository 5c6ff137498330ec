/*
 * Shows the account menu screen: a list of menu items, a login/logout button in the action bar, a
 * greeting, and a horizontal row of recommended products. On resume the login state is checked;
 * its callback installs the menu adapter and, if the fragment is visible, updates the button,
 * reloads the data and refreshes the greeting. updateData runs the menu request on a worker
 * thread, starts the recommended-products request from there, handles store-closed and error
 * results, and posts the items to the UI through updateView. mState goes from STATE_IDLE to
 * STATE_LOADING to STATE_LOADED and controls when the login button may be enabled again.
 */
package com.hm.features.myhm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.adapter.PraAdapter;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.features.loyalty.DoubleOptInHelper;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.SiteErrorUtil;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.util.ArrayList;

public class MyHMFragment extends HMFragment implements HMActivity.OnReloadListener, MyHMBadgeParser.OnParsingDoneListener,
        TealiumPage, Callback {

    private static final String PAGE_ID = "My Site";
    private static final String PAGE_CATEGORY = "MY_HM";
    private static final String STORAGE = "my_hm_fragment_storage";
    private static final String SHOW_WELCOME_BANNER = "show_welcome_banner";
    /**
     * These fragment load states are separate from MyHMLoginButton's own STATE_IDLE, which is
     * checked in updateView.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private RecyclerView mMyHMItemRecyclerView;
    private RecyclerView mMyHmPRARecyclerView;
    private MyHMAdapter mMyHMAdapter;
    private PraAdapter mMyHMPraAdapter;
    private ArrayList<MyHMItem> mItems;
    private LinearLayoutManager mLinearLayoutManager;
    private MyHMLoginButton mLoginButton;
    private int mState = STATE_IDLE;
    /**
     * Kept as a field because onResponse reads the products and title from the parser that the
     * last request filled.
     */
    private RecommendedProductsParser mRecommendedProductsParser;
    private View mPraHeadingLayout;
    private TextView mPraHeadingTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and cleared in onDestroyView, so reloads reach the fragment only while
        // it has a view.
        setOnReloadListener(this);
        View view = inflater.inflate(R.layout.my_hm, container, false);
        mMyHMItemRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // The menu list scrolls vertically with its own layout manager; mLinearLayoutManager is
        // the horizontal one for the product row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mMyHMItemRecyclerView.setLayoutManager(linearLayoutManager);
        mMyHmPRARecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mPraHeadingLayout = view.findViewById(R.id.my_hm_PRA_header_view);
        mPraHeadingTextView = (TextView) view.findViewById(R.id.pra_heading);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMyHmPRARecyclerView.setLayoutManager(mLinearLayoutManager);

        // The adapter survives view recreation, so its items and login state carry over when the
        // view is rebuilt.
        if (null == mMyHMAdapter) {
            mMyHMAdapter = new MyHMAdapter(getContext());
        }
        setupLoadingSpinner(view, R.id.my_hm_imageview_spinner);
        // The button starts disabled and is enabled only once both the login state and the data
        // are known.
        addLoginButton();
        // The product adapter is new with every view, so products shown before are gone until the
        // next response.
        mMyHMPraAdapter = new PraAdapter(VirtualCategory.PRA13);
        mMyHmPRARecyclerView.setAdapter(mMyHMPraAdapter);
        return view;
    }

    private void fetchMyhmPraLocations() {
        // getContext() is null once the fragment is detached; this method runs on updateData's
        // worker thread, so detaching can happen first.
        if(getContext() != null) {
            mRecommendedProductsParser = new RecommendedProductsParser(getContext());
            // enqueue() runs asynchronously and reports back through onResponse on this fragment.
            new HmRequest.Builder(getContext())
                    .get()
                    .url(WebService.buildUrl(getContext(), getString(R.string.url_my_hm_recommended_products), true, true))
                    .serviceType(WebService.SERVICE_TYPE_V2)
                    .parser(mRecommendedProductsParser)
                    .create()
                    .enqueue(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login check is what starts the data load, so every resume reloads the menu when the
        // fragment is visible.
        updateLoginDependentViews();

        // Update badges
        for (int i = 0; i < mMyHMItemRecyclerView.getChildCount(); i++) {
            // Children that are not MyHMItemView are skipped through the ignored
            // ClassCastException.
            try {
                MyHMItemView myHMItem = (MyHMItemView) mMyHMItemRecyclerView.getChildAt(i);
                myHMItem.updateBadge();
            } catch (ClassCastException ignore) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a reload cannot reach this fragment after its view is gone.
        setOnReloadListener(null);
    }

    private void updateGreeting() {
        // mActivity must be an HMActivity, or this cast throws ClassCastException.
        final HMActivity activity = (HMActivity) mActivity;

        String name = UserInfo.getUserGreeting(activity);
        // Points are looked up only for loyalty members who do not still need the club double
        // opt-in.
        boolean isLoyalUser = UserInfo.isLoyaltyMember(activity) && !DoubleOptInHelper.isClubDoubleOptInRequired(activity);
        String numberOfPoints = isLoyalUser ? UserInfo.getNbrLoyaltyPoints(mActivity) : null;
        final String newGreeting = buildGreeting(name, numberOfPoints);

        // The greeting text is built on the calling thread; only setting it on the TextView is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getView() is null if the view has been destroyed before this runs; nothing is
                // updated then.
                View view = getView();
                if (view == null) {
                    return;
                }
                TextView hmGreetingTextView = (TextView) view.findViewById(R.id.my_hm_textview_greeting);
                hmGreetingTextView.setText(newGreeting);
            }
        });

    }

    /**
     * Returns "" when name is null. numberOfPoints only decides whether the greeting name is
     * looked up again; its value never goes into the text. Example: name "Anna" and points "120"
     * look up the greeting again, and if that is non-empty it is formatted into
     * "general.greeting.text"; otherwise "Anna" is used.
     */
    private String buildGreeting(String name, String numberOfPoints) {
        if (name == null) {
            return "";
        }
        if (numberOfPoints != null) {
            String userFirstName = UserInfo.getUserGreeting(getActivity());
            if (!TextUtils.isEmpty(userFirstName)) {
                return Texts.get(mActivity, "general.greeting.text", userFirstName);
            }
        }
        return Texts.get(mActivity, "general.greeting.text", name);
    }

    protected void updateData() {
        // Set before the thread starts, so updateLoginButton will not enable the button while
        // loading.
        mState = STATE_LOADING;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginButton.setEnabled(false);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                showLoadingSpinner();
                MyHMParser parser = new MyHMParser();
                // execute() is synchronous and blocks this worker thread until the menu response
                // is parsed.
                HmResponse request = new HmRequest.Builder(mActivity)
                        .get()
                        .service(WebService.Service.MY_HM)
                        .parser(parser)
                        .create()
                        .execute();
                int status = request.getStatus();

                // Fetch the recommended products for My HM
                fetchMyhmPraLocations();


                switch (status) {
                    case HmRequest.STATUS_OK:
                    case HmRequest.STATUS_WARNING:
                        HMError e = parser.getError();
                        // With no parser error, a closed-shop message goes to a dialog, or the
                        // store-closed code gives a blocking message; the items are applied in
                        // both cases.
                        if (e == null) {
                            String m = parser.getClosedMessage();
                            if (m != null) {
                                ErrorDialog.showErrorDialogPopup(mActivity, null, m, null);
                            } else { // there is no error and no closed shop message, but we still need to check for the error code here as the MyHM page must be blocked when the shop is closed.
                                if (parser.getErrorCode() == HMError.ONLINE_STORE_CLOSED) {
                                    SiteErrorUtil.displayBlockingMessage(
                                            mActivity, Texts.get(mActivity, "shop.closed.header"), Texts.get(mActivity, "error.alert.title"));
                                }
                            }
                            // mItems keeps the full list; updateView filters it only for display.
                            mItems = parser.getMyHMItems();
                            updateView(mItems);
                        } else {
                            // Check if we have a blocking error, if we have, display it.
                            if (parser.getErrorCode() == HMError.ONLINE_STORE_CLOSED) {
                                SiteErrorUtil.displayBlockingMessage(
                                        mActivity, Texts.get(mActivity, "shop.closed.header"), Texts.get(mActivity, "error.alert.title"));
                            } else {
                                ErrorDialog.showSmartErrorDialog(mActivity, e, true);
                            }
                        }
                        // Reached only for OK and WARNING. After STATUS_FAIL the spinner stays up
                        // and mState stays STATE_LOADING, so the login button is not enabled by
                        // updateLoginButton.
                        hideLoadingSpinner();
                        mState = STATE_LOADED;
                        break;
                    // A store-closed code first shows the blocking message, then the no-connection
                    // popup, which finishes the screen; control then falls into default, which
                    // only breaks.
                    case HmRequest.STATUS_FAIL:
                        if (parser.getErrorCode() == HMError.ONLINE_STORE_CLOSED) {
                            SiteErrorUtil.displayBlockingMessage(
                                    mActivity, Texts.get(mActivity, "shop.closed.header"), Texts.get(mActivity, "error.alert.title"));
                        }
                        ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
                    default:
                        break;
                }

                // Shown in addition to the handling in the OK/WARNING case, using the same warning
                // text as both title and message.
                if (status == HmRequest.STATUS_WARNING) {
                    ErrorDialog.showErrorDialog(mActivity, HMWarning.getMessage(mActivity), HMWarning.getMessage(mActivity), null);
                }


            }
        }).start();
    }

    private void updateView(ArrayList<MyHMItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update when the fragment is detached by the time the Runnable runs.
                if (getActivity() == null) {
                    return;
                }
                mMyHMAdapter.clear();
                Context context = getActivity().getApplicationContext();
                boolean isLoyaltyEnabled =
                        "true".equals(HMProperties.getProperty(context, getString(R.string.property_loyalty_enabled)));
                ArrayList<MyHMItem> filteredItems = new ArrayList<>();
                for (MyHMItem item : items) {
                    String link = item.getLink();
                    // Example: with loyalty disabled, an item whose link equals
                    // router_link_loyalty is dropped, while an item with a null link or any other
                    // link is kept.
                    if (link == null || isLoyaltyEnabled || !link.equals(getString(R.string.router_link_loyalty))) {
                        filteredItems.add(item);
                    }
                }
                mMyHMAdapter.setAdapterItems(filteredItems);
                mMyHMItemRecyclerView.setVisibility(View.VISIBLE);
                // A page view is tracked every time a list is applied, which includes every
                // reload.
                trackPageView(PAGE_ID, PAGE_CATEGORY);
                // Enabled only once the button has left its own idle state, meaning the login
                // state has been applied to it.
                if (mLoginButton.getState() != MyHMLoginButton.STATE_IDLE) {
                    mLoginButton.setEnabled(true);
                }
            }
        });
    }

    private void updateLoginButton(boolean isLoggedIn) {
        mLoginButton.setLoggedIn(isLoggedIn);
        // While the data is still loading, updateView enables the button later instead.
        if (mState == STATE_LOADED) {
            mLoginButton.setEnabled(true);
        }
    }

    private void updateLoginDependentViews() {
        // Disabled until the login check completes.
        mLoginButton.setEnabled(false);

        LoginUtils.checkIsLoggedIn(mActivity, new LoginUtils.LoginStateCallback() {
            @Override
            public void onLoginStateCheckCompleted(boolean isLoggedIn, boolean isPreviousLogin) {
                //Show still a list of options to the user irrespective of user having signed in or not.
                mMyHMItemRecyclerView.setAdapter(mMyHMAdapter);

                // When the fragment is not visible at callback time, nothing is reloaded and the
                // button stays disabled.
                if (isVisible()) {
                    updateLoginButton(isLoggedIn);
                    mMyHMAdapter.setLoggedIn(isLoggedIn);
                    updateData();
                    updateGreeting();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addLoginButton() {
        // Inflated without a parent and then placed in the action bar on the right through
        // setActionBarButton.
        mLoginButton = (MyHMLoginButton) mActivity.getLayoutInflater()
                .inflate(R.layout.my_hm_login_button, null);
        mLoginButton.setFocusable(false);
        mLoginButton.setEnabled(false);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other button state, such as idle, makes the click do nothing.
                switch (mLoginButton.getState()) {
                    case MyHMLoginButton.STATE_LOGGED_IN: {
                        // Logging out happens only after the user confirms; cancelling passes null
                        // and does nothing.
                        QuestionDialog.showQuestionDialog(mActivity, Texts.get(mActivity, "checkout.log.out.title"), null,
                                Texts.get(mActivity, "general.ok"), Texts.get(mActivity, "general.cancel"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        logOut();
                                    }

                                }, null);
                        break;
                    }

                    case MyHMLoginButton.STATE_LOGGED_OUT: {
                        Bundle bundle = new Bundle();
                        // Tells the login screen it was opened from here.
                        bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
                        Router.gotoLink(getString(R.string.router_link_login), bundle, mActivity);
                        break;
                    }
                }
            }
        });
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        setActionBarButton(mLoginButton, lp);
    }

    private void logOut() {
        // The spinner is shown on the calling thread before the blocking logout starts.
        LoadingSpinnerDialog.showLoadingSpinnerDialog(mActivity, Texts.get(mActivity, "general.loading"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the spinner is dismissed whether or not logout worked.
                boolean didLogOut = LoginUtils.logOut(mActivity);
                LoadingSpinnerDialog.dismissProgressDialog();
                // A failed logout leaves the button, adapter and greeting unchanged and does not
                // reload.
                if (didLogOut) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoginButton.setLoggedIn(false);
                            mMyHMAdapter.setLoggedIn(false);
                            updateGreeting();
                        }
                    });

                    // Called from this worker thread; updateData starts its own thread for the
                    // request and posts UI changes itself.
                    updateData();
                }
            }
        }).start();
    }

    @Override
    public void onReload() {
        updateData();
    }

    @Override
    public void parsingDone() {
        // Posted to the UI thread because the badge parser may call this from another thread; it
        // refreshes the badges of the rows currently on screen, then tracks a page view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update badges
                for (int i = 0; i < mMyHMItemRecyclerView.getChildCount(); i++) {
                    MyHMItemView myHMItem = null;
                    try {
                        myHMItem = (MyHMItemView) mMyHMItemRecyclerView.getChildAt(i);
                        myHMItem.updateBadge();
                    } catch (ClassCastException ignore) {
                    }
                }
                trackPageView(PAGE_ID, PAGE_CATEGORY);
            }
        });
    }

    public void trackPageView(String pageName, String category) {
        TealiumPageView view = new TealiumPageView();
        view.setPageId(pageName);
        view.setPageCategory(category);

        TealiumUtil.trackPageView(view);
    }

    @Override
    public void onResponse(HmResponse response) {
        // Update the list if the list is not empty.
        if ((mRecommendedProductsParser != null) && (!mRecommendedProductsParser.getProducts().isEmpty())) {
            mPraHeadingLayout.setVisibility(View.VISIBLE);
            mPraHeadingTextView.setText(mRecommendedProductsParser.getTitle());
            mMyHMPraAdapter.setItems(mRecommendedProductsParser.getProducts());
            // Visibility follows the adapter's count after setItems, not the parser's list
            // directly.
            if (mMyHMPraAdapter.getItemCount() > 0) {
                mMyHmPRARecyclerView.setVisibility(View.VISIBLE);
            } else {
                mMyHmPRARecyclerView.setVisibility(View.GONE);
            }
        }
    }
}
