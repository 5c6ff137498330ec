package com.hm.features.myhm.userprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.loyalty.DoubleOptInHelper;
import com.hm.login.CustomerInfo;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.List;

/**
 * Responsible for showing the user details for a user who is logged in. Will display loading and
 * error states.
 */
public class UserProfileFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    /**
     * mState drives onResume: LOADED repopulates, LOGGING_IN finishes the fragment, IDLE starts a
     * load, LOADING does nothing.
     */
    private static final int STATE_IDLE = 0; // No activity.
    private static final int STATE_LOGGING_IN = 1; // Not logged in so login is in progress.
    private static final int STATE_LOADING = 2; // Loading user info from network.
    private static final int STATE_LOADED = 3; // User info is loaded.

    private static final String PAGE_CATEGORY = "MY_HM";
    private static final String PAGE_ID = "My Account";

    private Context mContext;
    // The container linear layout along with the scrollview wrapping the entire layout xml. The
    // parent linear layout will be used to add child views to it. Those child views are user
    // information rows containing attribute names and their corresponding attribute values.
    private LinearLayout mContainer;
    private int mState = STATE_IDLE;
    /**
     * Set when onStart starts a login, so the onResume that follows does not act on the state
     * straight away.
     */
    private boolean mSkipResume = false;
    private UserProfileJSONParser mParser;
    private CustomerInfo mCustomerInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so background work and click handlers do not hold the
        // activity.
        this.mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();

        setOnReloadListener(this);
        View v = inflater.inflate(R.layout.my_profile, container, false);
        this.mContainer = (LinearLayout) v.findViewById(R.id.my_profile_layout_user_details_container);
        setupLoadingSpinner(v, R.id.my_profile_imageview_spinner);

        // If club double opt in is required OR if user is not a loyalty member, hide the view
        // with the button which takes them to the account termination.
        boolean isClubDoubleOptInRequired = DoubleOptInHelper.isClubDoubleOptInRequired(mContext);
        if (!UserInfo.isLoyaltyMember(getActivity())
                || isClubDoubleOptInRequired) {
            v.findViewById(R.id.my_profile_layout_leave_club).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Resets the state after returning from a webview, or starts the login when the user is not
     * logged in.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A result of 2 only resets to IDLE; a -1 result whose webview reported success or cancel
        // also clears the rows, so onResume reloads the profile.
        int result = ((MainActivity) getActivity()).getLastFragmentResult();
        Bundle args = ((MainActivity) getActivity()).getLastFragmentArgs();
        if (result == 2) {
            this.mState = STATE_IDLE;
        } else if (result == Activity.RESULT_OK && args != null && (isSuccess(args) || isCancel(args))) {
                mContainer.removeAllViews();
                mState = STATE_IDLE;
        } else if (!LoginUtils.getCachedLoginStatus().first && mState != STATE_LOGGING_IN) {
            // User is now not logged in and login button has not been pressed.
            this.mSkipResume = true;
            goToLogin();
        }
    }

    protected boolean isSuccess(Bundle args){
        // The success match is case-sensitive while the cancel match ignores case.
        if("success".equals(args.getString("com.hm.app.hmwebviewactivity.extra_result_state"))){
            return true;
        }
        return false;
    }

    protected boolean isCancel(Bundle args){
        if("cancel".equalsIgnoreCase(args.getString("com.hm.app.hmwebviewactivity.extra_result_state"))){
            return true;
        }
        return false;
    }

    /**
     * When activity has been resumed at some time BEYOND start - which is just the STATE_LOADED.
     * The mSkipResume value is used to determine if login related behaviour just happened.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume after starting a login is consumed here and does nothing else.
        if (this.mSkipResume) {
            this.mSkipResume = false;
        } else {
            // No login related behaviour recently - user is able to see Fragment (resume)
            if (mState == STATE_LOADED) {
                populateViews();
                resetEditPasswordPressedState();
                resetLeaveClubPressedState();
            } else if (mState == STATE_LOGGING_IN) {
                // Finish activity. User is still not logged in but has navigated back from the
                // login screen.
                ((MainActivity)getActivity()).finishFragment(Activity.RESULT_CANCELED);
            } else if (mState == STATE_IDLE) {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setOnReloadListener(null);
    }

    private void goToLogin() {
        // Set before routing so the onResume that follows sees LOGGING_IN.
        mState = STATE_LOGGING_IN;

        // Tell the login screen where the login was started from.
        Bundle args = new Bundle();
        args.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);

        Router.gotoLink(getString(R.string.router_link_login), args, this.mActivity);

    }

    /**
     * Start up the loading process to get the user profile from the server.
     */
    private void loadUserInfo() {
        this.mState = STATE_LOADING;
        showLoadingSpinner();
        // The request runs off the UI thread; only populateViews and hiding the spinner are posted
        // back to it.
        new Thread(new Runnable() {

            HMError error;
            @Override
            public void run() {

                mParser = new UserProfileJSONParser();
                final HmResponse response = new HmRequest.Builder(mContext)
                        .get()
                        .service(WebService.Service.MY_PROFILE)
                        .parser(mParser)
                        .create()
                        .execute();

                int status = response.getStatus();
                // Statuses 1 and 2 carry a response to inspect; status 0 means no connection, and
                // status 2 additionally shows a warning dialog after handling.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    error = response.getHMError();
                    if (error != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingSpinner();
                            }
                        });
                        mState = STATE_IDLE;
                    }
                    // Error code 1004 sends the user to login rather than showing an error dialog.
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) { // HmError 1004 sends the user to login
                        goToLogin();
                    } else if(error != null) {
                        ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                    } else {
                        // The double opt-in flags are stored before the views are built, since
                        // populateViews and setupSubscriptionMessageView read them back through
                        // UserInfo and DoubleOptInHelper.
                        mCustomerInfo = mParser.getCustomerInfo();
                        UserInfo.setEmailDoubleOptInConfirmationRequired(mContext, mCustomerInfo.isEmailDoubleOptInConfirmationRequired());
                        UserInfo.setClubDoubleOptInRequired(mContext,mCustomerInfo.isClubDoubleOptInConfirmationRequired());
                        UserInfo.setFashionNewsDoubleOptInRequired(mContext, mCustomerInfo.isFashionNewsDoubleOptInConfirmationRequired());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() == null) {
                                    return;
                                }
                                populateViews();
                                hideLoadingSpinner();
                            }
                        });
                        // Set on the worker thread right after posting, so it may be LOADED before
                        // the posted populateViews has run.
                        mState = STATE_LOADED;
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                }
                if (status == HmRequest.STATUS_WARNING) {
                    ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext), HMWarning.getMessage(mContext), null);
                }
            }
        }

        ).

        start();

    }

    /**
     * Puts any view attributes from the user info into the logic rows widgets, putting them into
     * our linear layout at the top.
     */
    private void populateViews() {
        // Rows are cleared first so repeated calls from onResume do not duplicate them; with no
        // parser yet the container stays empty.
        this.mContainer.removeAllViews();
        if (this.mParser == null) {
            return;
        }

        // Fill the parser info into the views and add them to our scroll view's layout and show it.
        final List<UserDetailsAbstractRow> rows = UserProfileUtils.createRowViewsFromCustomerInfo(
                getContext(), mParser.getCustomerInfo());
        for (UserDetailsAbstractRow row : rows) {
            // Null and invalid rows are skipped, so empty profile fields produce no row.
            if (row != null && row.isValid()) {
                this.mContainer.addView(row.getView(this.mContext, this.mContainer));
            }
        }

        // Update the children summary
        TextView textViewChildSummary = (TextView) getView().findViewById(R.id.my_profile_textview_child_summary);
        // mCustomerInfo is only assigned after a successful load, which is also when mParser is
        // set in the same thread.
        if(mCustomerInfo.hasChildren()){
            int quantity = mCustomerInfo.getChildrenCount();
            String summaryChildrenTitle = Texts.getQuantityString(mContext, "my.profile.children.title", quantity, quantity);
            String childrenBirthYears = UserProfileUtils.createDisplayableStringFromChildrenBirthYears(mCustomerInfo.getChildrenBirthYears());
            // The quantity picks the plural form while the birth-year string fills the
            // placeholder, e.g. 2 children gives a plural title with both years.
            String summaryBirthYearsTitle = Texts.getQuantityString(mContext, "my.profile.child.birth.year.title", quantity, childrenBirthYears);
            textViewChildSummary.setText(summaryChildrenTitle + "\n" + summaryBirthYearsTitle); // Builds the summary message by taking both internationalised strings.
            textViewChildSummary.setVisibility(View.VISIBLE);
        }
        // Hide the child summary if there are no children to add to it.
        else{
            textViewChildSummary.setVisibility(View.GONE);
        }

        setupSubscriptionMessageView();

        // Need to setup the touch listeners too
        setupEditPassword();
        setupLeaveClub();

        // Setup the edit button listener along with initialisation steps
        setupEditButton();
        (getView().findViewById(R.id.my_profile_scrollview_content)).setVisibility(View.VISIBLE);
        trackPageView(PAGE_ID, PAGE_CATEGORY);

    }

    private void setupSubscriptionMessageView() {

        boolean isFashionNewsDoubleOptInRequired = DoubleOptInHelper.isFashionNewsDoubleOptInRequired(mContext);

        String subscriptionMessage = mCustomerInfo.getSubscriptionMessage();

        TextView subscriptionMessageView = (TextView)getView().findViewById(R.id.my_profile_textview_subscription_message);

        // If fashionNews is subscribed to and the message exists and fashionNews DOI is not required
        // then setup the view
        if(mCustomerInfo.isFashionNewsLetterSubscription() && subscriptionMessage != null && !isFashionNewsDoubleOptInRequired){
            subscriptionMessageView.setText(subscriptionMessage);
            subscriptionMessageView.setVisibility(View.VISIBLE);
        }
        // Hide the whole view if fashionNews is not subscribed to or there is no valid message
        else{
            subscriptionMessageView.setVisibility(View.GONE);
        }
    }

    private void setupEditPassword() {
        View v = getView().findViewById(R.id.my_profile_layout_edit_password);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener returns false so the click listener still receives the event;
                // ACTION_UP is not handled here, and onResume resets the background after
                // returning.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setEditPasswordPressedState();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    resetEditPasswordPressedState();
                }
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_profile_edit_password, true);
                Bundle args = new Bundle();
                args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                Router.gotoLink(mContext.getString( R.string.router_link_webview), args, mContext);
            }
        });
    }

    private void setupLeaveClub() {
        View v = getView().findViewById(R.id.my_profile_layout_leave_club);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same pressed-state handling as the edit password row; returning false keeps the
                // click working.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setLeaveClubPressedState();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    resetLeaveClubPressedState();
                }
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_club_webview_url_leave, true);
                Bundle args = new Bundle();
                args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                // Leave club uses its own router link, unlike the edit actions which use the
                // generic webview link.
                Router.gotoLink(mContext.getString( R.string.router_link_loyalty_leave), args, mContext);
            }
        });
    }

    private void setEditPasswordPressedState() {
        (getView().findViewById(R.id.my_profile_layout_edit_password)).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
    }

    private void resetEditPasswordPressedState() {
        (getView().findViewById(R.id.my_profile_layout_edit_password)).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
    }

    private void setLeaveClubPressedState() {
        (getView().findViewById(R.id.my_profile_layout_leave_club)).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
    }

    private void resetLeaveClubPressedState() {
        (getView().findViewById(R.id.my_profile_layout_leave_club)).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
    }

    private void setupEditButton() {
        (getView().findViewById(R.id.my_profile_button_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_profile_edit_profile, true);
                Bundle args = new Bundle();
                args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                Router.gotoLink(mContext.getString( R.string.router_link_webview), args, mContext);
            }
        });
    }

    @Override
    public void onReload() {
        // Reloading goes straight to a network load regardless of the current state.
        loadUserInfo();
    }


    public void trackPageView(String pageId, String pageCategory) {
        TealiumPageView pageViewEvent = new TealiumPageView();
        pageViewEvent.setPageId(pageId);
        pageViewEvent.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(pageViewEvent);
    }


}
