/*
 * Shows the signed-in user's saved payment card and lets them delete it, with the same
 * login-then-load state machine as the order history screen. onCreate starts login when the cached
 * status is false, and onActivityResult resets to idle after result code 1. onResume loads,
 * finishes or posts a metric depending on the state. loadData calls either the card service or the
 * delete service on a worker thread through a parser. Error 1004 returns to login, error 2010
 * shows its message inline, other errors get a dialog, and any other outcome except result 0 fills
 * the card or no-card layout on the UI thread. A delete must be confirmed in a dialog, which then
 * calls loadData(true).
 */
package com.hm.features.myhm.paymentinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;

public class PaymentInfoActivity extends HMActivity {
    
    private static final int LOGIN_REQUEST_CODE = 2;
    
    private static final int STATE_IDLE = 0;
    
    private static final int STATE_LOGGING_IN = 1;
    
    private static final int STATE_LOADING = 2;
    
    private static final int STATE_LOADED = 3;
    
    private static final int STATE_RELOAD = 4;
    
    private Context mContext;

    /**
     * mErrorMessage, mCardLayout and mNoCardLayout are mutually exclusive: populate and the 2010
     * handler each make one visible and hide the other two.
     */
    private TextView mErrorMessage;
    
    private View mCardLayout;
    
    private View mNoCardLayout;
    
    /**
     * Kept so getDeleteDialog can return the most recent confirmation dialog; it stays null until
     * the delete button is first pressed.
     */
    private AlertDialog mDeleteDialog;
    
    private int mState = 0;
    
    /**
     * Set when onCreate launches login so the onResume right after creation is skipped; that
     * onResume clears it.
     */
    private boolean mSkipResume = false;
    
    public PaymentInfoActivity() {
        super(R.id.payment_info_main_menu_bar, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_info);
        mContext = getApplicationContext();
        setupLoadingSpinner(R.id.payment_info_imageview_spinner);
        mNoCardLayout = findViewById(R.id.payment_info_layout_no_card);
        mCardLayout = findViewById(R.id.payment_info_listview_card);
        mErrorMessage = (TextView)findViewById(R.id.payment_info_textview_error_message);
        
        if (!LoginUtils.getCachedLoginStatus().first) { // verify that the user is logged in
            mSkipResume = true;
            goToLogin();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mSkipResume) {
            mSkipResume = false;
        } else if (mState == STATE_LOADED) {
            Metrics.post(Metrics.Event.PAYMENT_INFO_PV);
        } else if (mState == STATE_LOGGING_IN) {
            finish();
        } else if (mState == STATE_IDLE) {
            loadData(false);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == 1) {
                mState = STATE_IDLE;
                // will be followed by an onResume...
            }
        }
    }
    
    private void goToLogin() {
        mState = STATE_LOGGING_IN;
        Intent i = new Intent(mContext, LoginActivity.class);
        i.putExtra("com.hm.login-loginactivity.extra_login_origin", LOGIN_REQUEST_CODE);
        startActivityForResult(i, LOGIN_REQUEST_CODE);
    }
    
    /**
     * deleteCard picks the service: true calls MY_PAYMENTS_DELETE, false calls MY_PAYMENTS. Both
     * responses go through PaymentInfoParser and populate, so after a delete the screen shows
     * whatever saved card the delete response parses to.
     */
    private void loadData(final boolean deleteCard) {
        mState = STATE_LOADING;
        showLoadingSpinner();

        new Thread(new Runnable() {
            @Override
            public void run() {
                SuperParser sp = SuperParserFactory.create();
                final PaymentInfoParser parser = new PaymentInfoParser();
                int result = sp.getData(mContext, (deleteCard ? WebService.Service.MY_PAYMENTS_DELETE : WebService.Service.MY_PAYMENTS), parser);
                if (result == 1 || result == 2) {
                    final HMError error = parser.getError();
                    if (error != null && error.getCode() == 1004) {
                        goToLogin();
                        // Returning here skips populate and STATE_LOADED; goToLogin has already
                        // set STATE_LOGGING_IN.
                        return;
                    } else if (error != null) {
                        // Error 2010 is shown inline in place of both card layouts, and the
                        // spinner is hidden here because the shared success path is skipped.
                        if (error.getCode() == 2010) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNoCardLayout.setVisibility(View.GONE);
                                    mCardLayout.setVisibility(View.GONE);
                                    mErrorMessage.setText(error.getMessage());
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    hideLoadingSpinner();
                                }
                            });
                        } else {
                            ErrorDialog.showSmartErrorDialog(PaymentInfoActivity.this, error, true);
                        }
                        // Both non-login error branches return here, so the state stays
                        // STATE_LOADING and the card views keep their previous contents.
                        return;
                    } else if (deleteCard) {
                        // The delete metric is posted only when the delete request came back
                        // without a parser error.
                        Metrics.post(Metrics.Event.PAYMENT_INFO_DELETE_CARD);
                    }
                } else if (result == 0) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(PaymentInfoActivity.this);
                    return;
                }
                // Result 2 shows the warning dialog but still falls through and populates the card
                // below.
                if (result == 2) {
                    ErrorDialog.showErrorDialog(PaymentInfoActivity.this, HMWarning.getMessage(mContext), null);
                }
                // Reached for result 1 or 2 without an error, and also for any result other than
                // 0, 1 or 2, since those values skip every branch above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populate(parser.getSavedCard());
                        hideLoadingSpinner();
                    }
                });
                mState = STATE_LOADED;
                Metrics.post(Metrics.Event.PAYMENT_INFO_PV);
            }
        }).start();
    }
    
    /**
     * A non-empty card number picks the card layout; for example, a null or "" card number shows
     * the no-card layout and leaves the card fields untouched.
     */
    private void populate (SavedCard savedCard ) {
        String cardNumber = savedCard.getCardNumber();
        if (cardNumber != null && !"".equals(cardNumber)) {
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_card_type)).setText(savedCard.getCardType());
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_card_no)).setText(cardNumber);
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_address1)).setText(savedCard.getAddress1());
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_address2)).setText(savedCard.getAddress2());
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_city)).setText(savedCard.getCity());
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_state)).setText(savedCard.getState());
            ((TextView) PaymentInfoActivity.this.findViewById(R.id.payment_info_textview_zip_code)).setText(savedCard.getZipCode());
            // The delete listener is attached only when a card is shown; each populate with a card
            // sets a new listener in place of the old one.
            findViewById(R.id.payment_info_button_delete).setOnClickListener(new DeleteClickListener());
            mErrorMessage.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorMessage.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showReloadScreen(String errorMessage) {
        // STATE_RELOAD matches no onResume branch, so only reload() starts the next fetch.
        mState = STATE_RELOAD;
        super.showReloadScreen(errorMessage);
    }
    
    @Override
    protected void reload() {
        // Always fetches the card with false, so a reload never repeats a delete.
        loadData(false);
    }
    
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // OK runs loadData(true), and no Runnable is given for cancel. The returned dialog is
            // stored so getDeleteDialog can reach it.
            mDeleteDialog = QuestionDialog.showQuestionDialog(
                    PaymentInfoActivity.this,
                    Texts.get(getApplicationContext(), "payment.info.delete.card.confirmation.popup.title"),
                    Texts.get(getApplicationContext(), "payment.info.delete.card.confirmation.popup.message"),
                    Texts.get(getApplicationContext(), "general.ok"),
                    Texts.get(getApplicationContext(), "general.cancel"),
                    new Runnable() {
                        @Override
                        public void run() {
                            loadData(true);
                        }
                    },
                    null);
        }
    }
    
    /**
     * Returns the dialog from the latest delete click, or null if the button was never pressed.
     */
    protected AlertDialog getDeleteDialog() {
        return mDeleteDialog;
    }

}
