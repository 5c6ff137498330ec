/*
 * Shows the logged-in user's account balance: rows for credit, balance and monthly payment, an
 * optional monthly-installments offer, a transaction list, and a help button in the action bar. A
 * small state machine (idle, logging in, loading, loaded), driven from onStart and onResume,
 * decides whether to send the user to login, close after returning from login, or load the data.
 * Loading runs a blocking MY_BALANCE request on a new thread. It routes errors to login, an inline
 * empty message or error dialogs, and posts the view updates back to the UI thread. onReload and
 * onDestroyView feed back into the same states.
 */
package com.hm.features.myhm.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.TrueTypeTextView;

public class BalanceFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    // Loading states:
    private static final int STATE_IDLE = 0;
    /**
     * populate moves mState from IDLE to LOADING, and the fetch thread sets LOADED after posting
     * the view update. goToLogin sets LOGGING_IN, which makes the next onResume close the
     * fragment.
     */
    private static final int STATE_LOGGING_IN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    private Context mContext;

    private ImageButton mHelpButton;

    private int mState = STATE_IDLE;
    /**
     * This flag blocks a second launch of the help activity until onResume on a loaded page or
     * onDestroyView clears it.
     */
    private boolean mHelpButtonClicked = false;
    /**
     * This is set when onStart has just sent the user to login, so the onResume of that same start
     * does not treat LOGGING_IN as a return from login and close the fragment.
     */
    private boolean mSkipResume = false;

    private static final String PAGE_ID = "Balance Account";
    private static final String PAGE_CATEGORY = "MY_HM";

    private TrueTypeTextView mApplyForInstallmentsButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used by the request, the inflater and the text lookups,
        // including those run on the fetch thread.
        mContext = getActivity().getApplicationContext();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setOnReloadListener(this);

        // Create the view and setup all components:
        View view = inflater.inflate(R.layout.my_balance, container, false);
        setupLoadingSpinner(view, R.id.my_balance_imageview_spinner);
        // The help button starts disabled and only gets a click listener and becomes enabled once
        // a load succeeds or the missing-data message is shown.
        addHelpButton();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When getResultCode() is 2, the state goes back to idle, so the following onResume calls
        // populate no matter where an earlier attempt stopped.
        if (getResultCode() == 2) {
            // Always reload here so the user can try again
            mState = STATE_IDLE;
        } else if (!(boolean) LoginUtils.getCachedLoginStatus().first && mState != STATE_LOGGING_IN) {
            // If the user is not logged in, send the user to do that:
            mSkipResume = true;
            // When the user comes back, onStart skips this branch because the state is LOGGING_IN.
            // onResume then closes the fragment, unless the result code reset the state.
            goToLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This consumes the flag set in onStart, so only the resume belonging to that same start
        // is skipped.
        if (mSkipResume) {
            mSkipResume = false;
        } else if (mState == STATE_LOADED) {
            // We have already populated the fragment
            mHelpButtonClicked = false;
            // A loaded page is tracked again on every resume, for example when returning from the
            // help activity. Clearing the click flag lets help open again.
            trackPageView(PAGE_ID, PAGE_CATEGORY);
        } else if (mState == STATE_LOGGING_IN) {
            // Coming back from the login, close the fragment:
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        } else if (mState == STATE_IDLE) {
            // Start loading the balance data:
            populate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With a logged-out cached status, LOGGING_IN or LOADING is kept. With a logged-in user
        // the state returns to idle, so a recreated view is loaded again in onResume.
        if ((boolean) LoginUtils.getCachedLoginStatus().first) {
            mState = STATE_IDLE;
        }
        mHelpButtonClicked = false;
        // Reload callbacks are detached while the fragment has no view.
        setOnReloadListener(null);
    }


    /**
     * Opens the activity to be able to login
     */
    private void goToLogin() {
        // The state is set before routing so that onStart and onResume see LOGGING_IN when the
        // user returns. This is also called from the fetch thread when the server reports
        // NOT_LOGGED_IN.
        mState = STATE_LOGGING_IN;

        final Bundle bundle = new Bundle();
        bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        Router.gotoLink(getString(R.string.router_link_login), bundle, mActivity);
    }


    /**
     * Starts loading all the data
     */
    @SuppressLint("InflateParams")
    private void populate() {
        // The state is set on the calling thread before the fetch thread starts, so a resume
        // during the fetch finds LOADING and does nothing.
        mState = STATE_LOADING;

        showLoadingSpinner();
        // The request blocks, so it runs on a plain thread; every view change is posted with
        // runOnUiThread, while dialogs are given the activity directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetch from SCOM:
                final BalanceParser balanceParser = new BalanceParser();
                final HmRequest hmRequest = new HmRequest.Builder(mContext) //
                        .get().service(WebService.Service.MY_BALANCE) //
                        .parser(balanceParser) //
                        .create(); //
                // STATUS_OK and STATUS_WARNING both go on to check the parser's error, and
                // STATUS_FAIL shows the no-connection popup and finishes. Any other status falls
                // through to the population step with whatever the parser holds.
                final int status = hmRequest.execute().getStatus();

                // Check so we got an ok answer:
                final HMError error;
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                    error = balanceParser.getError();
                    // A NOT_LOGGED_IN error sends the user to login instead of showing the error;
                    // every other error code returns after its own handling, leaving the state at
                    // LOADING.
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) {
                        goToLogin();

                        return;
                    } else if (error != null) {
                        // Missing account data is not treated as a failure: its message is shown
                        // inline in place of the balance, together with a working help button.
                        if (error.getCode() == HMError.BALANCE_ACCOUNT_DATA_MISSING) {
                            // Looked up on the UI thread; nothing is shown if the view is gone by
                            // then.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final View view = getView();
                                    if (view == null) {
                                        return;
                                    }
                                    final TextView emptyMsg = (TextView) view.findViewById(R.id.my_balance_textview_empty_message);
                                    emptyMsg.setText(error.getMessage());
                                    emptyMsg.setVisibility(View.VISIBLE);
                                    // Help is still offered next to the missing-data message,
                                    // built from the same URL property as on success.
                                    setupHelpButton(WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_balance_help, true));
                                    mHelpButton.setEnabled(true);
                                    hideLoadingSpinner();
                                }
                            });
                            // MyBalance will not process anything further
                        } else {
                            // Every other error goes to the shared error dialog. The state stays
                            // LOADING, so a later resume does not load again, although onReload
                            // still can.
                            ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                        }

                        return;
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());

                    return;
                }

                // Show the warning to the user:
                if (status == HmRequest.STATUS_WARNING) {
                    // A warning is shown as a dialog, but the data below is still displayed.
                    ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mActivity), HMWarning.getMessage(mContext), null);
                }

                // Fetch the balance data if we have not encountered any error
                final String credit = balanceParser.getCredit();
                final String balance = balanceParser.getBalance();
                final String monthlyPayment = balanceParser.getMonthlyPayment();
                final Transaction[] transactions = balanceParser.getTransactions();
                final String helpUrl = WebviewURLBuilder.buildWebviewUrl(mContext, R.string.property_webview_url_my_balance_help, true);
                final boolean eligibleForMonthlyInstallments = balanceParser.getEligibleForMonthlyInstallments();
                final String applyForMonthlyInstallmentsLink = balanceParser.getApplyForMonthlyInstallmentsLink();

                // The page view is tracked as soon as the data is read, before the views are
                // filled on the UI thread.
                trackPageView(PAGE_ID, PAGE_CATEGORY);

                // Populate the fragment view layout:
                runOnUiThread(new Runnable() {
                    public void run() {

                        // The view can be destroyed before this runs; then nothing is filled, but
                        // the fetch thread still sets LOADED.
                        if (getView() == null) {
                            return;
                        }

                        // Create all balance items:
                        final LinearLayout balanceLayout = (LinearLayout) getView().findViewById(R.id.my_balance_layout_balance_container);
                        balanceLayout.removeAllViews();
                        final LayoutInflater inflater = LayoutInflater.from(mContext);

                        // Show the rows that have data only:
                        if (credit != null && credit.length() != 0) {
                            // The row is inflated with a null parent, so its layout params come
                            // from addView's defaults rather than the row layout's root
                            // attributes.
                            View balanceView = inflater.inflate(R.layout.my_balance_item_balance_row, null);
                            final TextView title = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_title);
                            title.setText(Texts.get(mContext, "my.balance.current.credit"));
                            final TextView value = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_value);
                            value.setText(credit);
                            balanceLayout.addView(balanceView);
                        }
                        // Each row follows the same rule: with credit "" and balance "100", only
                        // this balance row is added.
                        if (balance != null && balance.length() != 0) {
                            View balanceView = inflater.inflate(R.layout.my_balance_item_balance_row, null);
                            final TextView title = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_title);
                            title.setText(Texts.get(mContext, "my.balance.current.balance"));
                            final TextView value = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_value);
                            value.setText(balance);
                            balanceLayout.addView(balanceView);
                        }
                        if (monthlyPayment != null && monthlyPayment.length() != 0) {
                            View balanceView = inflater.inflate(R.layout.my_balance_item_balance_row, null);
                            final TextView title = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_title);
                            title.setText(Texts.get(mContext, "my.balance.monthly.payment"));
                            final TextView value = (TextView) balanceView.findViewById(R.id.my_balance_item_balance_row_textview_value);
                            value.setText(monthlyPayment);
                            balanceLayout.addView(balanceView);
                        }
                        balanceLayout.setVisibility(View.VISIBLE);
                        RelativeLayout installmentsLayout = (RelativeLayout) getView().findViewById(R.id.my_balance_installment_container);
                        // The offer needs both the eligibility flag and a link; an eligible
                        // account with a null link hides the section.
                        if (eligibleForMonthlyInstallments && applyForMonthlyInstallmentsLink != null) {
                            installmentsLayout.setVisibility(View.VISIBLE);
                            // The info text and the link text are separated by a blank line.
                            String installmentsText = Texts.get(mActivity, "myhm.balance.payments.info.text") + "\n\n" + Texts.get(mActivity, "mysite.apply.link.text");
                            ((TrueTypeTextView) installmentsLayout.findViewById(R.id.apply_for_installment_text)).setText(installmentsText);
                            mApplyForInstallmentsButton = (TrueTypeTextView) installmentsLayout.findViewById(R.id.apply_for_installment_button);
                            mApplyForInstallmentsButton.setText(Texts.get(mActivity, "mysite.apply.link"));
                            // The click handler captures this link, so the button opens it in the
                            // app's web view screen.
                            setupApplyForInstallmentsButton(applyForMonthlyInstallmentsLink);
                        } else {
                            installmentsLayout.setVisibility(View.GONE);
                        }


                        // Populate the transactions:
                        TransactionsItem transactionsLayout = (TransactionsItem) getView().findViewById(R.id.my_balance_layout_transactions);
                        // The transactions view receives the parser's array as it is.
                        transactionsLayout.setData(transactions);
                        transactionsLayout.setVisibility(View.VISIBLE);

                        // Show the found help link and enable the help button:
                        setupHelpButton(helpUrl);
                        // The button is enabled only after setupHelpButton has given it a
                        // listener.
                        mHelpButton.setEnabled(true);

                        // Cut the loading process off:
                        hideLoadingSpinner();
                    }
                });


                // We have now successfully populated the fragment
                mState = STATE_LOADED;
            }
        }).start();
    }

    private void setupApplyForInstallmentsButton(final String applyForInstallmentsUrl) {

        mApplyForInstallmentsButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Extras use the web view screen's literal key names; the title reuses the button's
            // text.
            bundle.putString("com.hm.app.hmwebviewactivity.extra_url", applyForInstallmentsUrl);
            bundle.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mActivity, "mysite.apply.link"));
            Router.gotoLink(getString(R.string.router_link_webview), bundle, mContext);
        });
    }

    private void addHelpButton() {
        mHelpButton = new ImageButton(mContext);
        mHelpButton.setImageResource(R.drawable.general_menu_icon_help);
        mHelpButton.setEnabled(false);
        // The button is placed in the action bar and stays disabled until data or the missing-data
        // message is shown.
        setActionBarButton(mHelpButton);
    }

    /**
     * Lets the help button open the help activity with the given url
     */
    private void setupHelpButton(final String helpUrl) {
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag stops repeated taps from stacking help activities; onResume on a loaded
                // page and onDestroyView clear it.
                if (!mHelpButtonClicked) {
                    mHelpButtonClicked = true;

                    // Launch the help activity:
                    Intent intent = new Intent(mContext, BalanceHelpActivity.class);
                    intent.putExtra(BalanceHelpActivity.EXTRA_HELP_URL, helpUrl);
                    startActivity(intent);

                    // Revert the selected state of the button after a short while:
                    mHelpButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHelpButton.setSelected(false);
                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        });
    }


    @Override
    public void onReload() {
        // Reloading clears the container before the rows are added again.
        populate();
    }

    @Override
    public void trackPageView(String pageId, String pageCategory) {
        // Builds a Tealium page view from the given id and category and hands it to the shared
        // tracker. It is called from onResume on a loaded page and from the fetch thread.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(pageId);
        pageView.setPageCategory(pageCategory);

        TealiumUtil.trackPageView(pageView);
    }
}
