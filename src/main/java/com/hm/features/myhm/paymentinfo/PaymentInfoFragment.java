/*
 * Shows the signed-in user's saved payment card, or the card brands on offer when none is saved,
 * and lets the user delete the card. Lifecycle callbacks drive a small state machine in mState.
 * onStart sends a logged-out user to login, and onResume loads when idle, finishes the fragment
 * when still logging in, or only re-tracks the page when loaded. loadData runs a GET or DELETE on
 * a background thread through PaymentInfoParser, handles login, error, warning and failure
 * outcomes, and posts populate to the UI thread. Delete and reload both go through loadData.
 */
package com.hm.features.myhm.paymentinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.login.LoginFragment;
import com.hm.login.LoginUtils;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ViewUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PaymentInfoFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {
    private static final String PAGE_CATEGORY_INFO = "MY_HM";
    private static final String PAGE_CATEGORY_INFO_DELETE_CARD = "Delete Card";
    private static final String PAGE_ID_INFO = "My Payments";
    private static final String PAGE_ID_INFO_DELETE_CARD = "Delete Card";
    /**
     * The usual path is IDLE, then LOADING, then LOADED; LOGGING_IN covers the time the login
     * screen is open.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOGGING_IN = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADED = 3;
    /**
     * Maps brand codes from the response to icon view ids in the no-card layout. A brand not
     * listed here, for example "MAESTRO", gets no icon. Double-brace initialization makes an
     * anonymous HashMap subclass.
     */
    private static final Map<String, Integer> sCreditCardResourceMap = new HashMap<String, Integer>() {{
            put("VISA", R.id.payment_information_card_icon_visa);
            put("AMEX", R.id.payment_information_card_icon_amex);
            put("MASTER_CARD", R.id.payment_information_card_icon_mastercard);
            put("DISCOVER", R.id.payment_information_card_icon_discover);
            put("JCB", R.id.payment_information_card_icon_jcb);
    }};
	private Context mContext;
	private TextView mErrorMessage;
	private View mNoCardLayout;
	private View mCardLayout;
	private int mState = STATE_IDLE;
	/**
	 * Set when onStart opens login, so the onResume that follows does not read LOGGING_IN as a
	 * failed login and finish the fragment.
	 */
	private boolean mSkipResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        setOnReloadListener(this);
		View view = inflater.inflate(R.layout.payment_info, container, false);
		setupLoadingSpinner(view, R.id.payment_info_imageview_spinner);
        mNoCardLayout = view.findViewById(R.id.payment_info_layout_no_card);
        mCardLayout = view.findViewById(R.id.payment_info_listview_card);
        mErrorMessage = (TextView) view.findViewById(R.id.payment_info_textview_error_message);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A result code of 2 resets the state to idle, so the next onResume loads data. The mState
		// check below stops login from opening again when the user comes back from it still logged
		// out.
		if (getResultCode() == 2) {
			mState = STATE_IDLE;
		} else if (!LoginUtils.getCachedLoginStatus().first && mState != STATE_LOGGING_IN) {
			// didn't come from login page
			mSkipResume = true;
			goToLogin();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Trace: a logged-out first start sets the flag and LOGGING_IN, and this onResume only
		// clears the flag. Returning from login with a result code other than 2 leaves LOGGING_IN,
		// so the fragment finishes as cancelled.
		if (mSkipResume) {
			mSkipResume = false;
		} else if (mState == STATE_LOADED) {
            trackPageView(PAGE_ID_INFO, PAGE_CATEGORY_INFO);
		} else if (mState == STATE_LOGGING_IN) {
			// login failed
			((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
		} else if (mState == STATE_IDLE) {
			loadData(false);
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener registration made in onCreateView.
        setOnReloadListener(null);
    }

	/**
	 * Marks LOGGING_IN before navigating, so onStart and onResume know the login screen was opened
	 * from here.
	 */
	private void goToLogin() {
		mState = STATE_LOGGING_IN;
		Bundle bundle = new Bundle();
		bundle.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
		Router.gotoLink(getString(R.string.router_link_login), bundle, mActivity);
	}

    /**
     * shouldDelete picks the HTTP method. Both methods hit the same service and parse the response
     * the same way, so after a delete the screen is repopulated from the DELETE response.
     */
    private void loadData(final boolean shouldDelete) {
        mState = STATE_LOADING;
        showLoadingSpinner();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PaymentInfoParser parser = new PaymentInfoParser();
                int status = new HmRequest.Builder(mContext).method(shouldDelete ? "DELETE" : "GET")
                        .service(WebService.Service.MY_PAYMENTS).parser(parser).create().execute().getStatus();
                // OK and WARNING both carry a parsed body, so the parser's error is checked first.
                // NOT_LOGGED_IN reopens login and stops, without populating.
                if (status == HmRequest.STATUS_OK || status == HmRequest.STATUS_WARNING) {
                   final HMError error = parser.getError();
                    if (error != null && error.getCode() == HMError.NOT_LOGGED_IN) {
                        goToLogin();
                        return;
                    } else if (error != null) {
                        // A card-details error is shown inline in place of both layouts and counts
                        // as LOADED, so onResume will not reload. Any other error shows a dialog
                        // and returns with the state left at LOADING.
                        if (error.getCode() == HMError.PAYMENT_COULD_NOT_GET_CARD_DETAILS){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNoCardLayout.setVisibility(View.GONE);
                                    mCardLayout.setVisibility(View.GONE);
                                    mErrorMessage.setText(error.getMessage());
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    hideLoadingSpinner();
                                    mState = STATE_LOADED;
                                    TealiumErrorUtil.trackError(error);
                                }
                            });
                        }else {
                            ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                        }
                        return;
                    }else if (shouldDelete) {
                        // The delete page view is sent only for a delete that returned no error.
                        trackPageView(PAGE_ID_INFO_DELETE_CARD, PAGE_CATEGORY_INFO_DELETE_CARD);
                    }
                } else if (status == HmRequest.STATUS_FAIL) {
                    // A failed request shows the no-connection popup and stops without populating.
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
                    return;
                }
                // A warning still lets the card data be shown after the dialog.
                if (status == HmRequest.STATUS_WARNING) {
                    ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mActivity),
                        HMWarning.getMessage(mContext), null);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view can be gone if the user left before the response arrived, and
                        // populate needs getView().
                        if (getView() == null) {
                            return;
                        }
                        // copy data from the parser into the fragment's views
                        populate(parser.getSavedCard());
                        hideLoadingSpinner();
                    }
                });
                // Set on the background thread right after posting populate, so it can come before
                // the views are filled.
                mState = STATE_LOADED;
                trackPageView(PAGE_ID_INFO, PAGE_CATEGORY_INFO);
            }
        }).start();
    }

    /**
     * A non-empty card number picks the saved-card layout; otherwise the no-card layout shows the
     * brand icons. For example, cardNumber "" leads to the no-card branch.
     */
    private void populate(SavedCard card){
        String cardNumber = card.getCardNumber();
        if (!TextUtils.isEmpty(cardNumber)) {
            ((TextView) getView().findViewById(R.id.payment_info_textview_card_type)).setText(card.getCardType());
            ((TextView) getView().findViewById(R.id.payment_info_textview_card_no)).setText(cardNumber);
            ViewUtils.setConditionalText((TextView) getView().findViewById(R.id.payment_info_textview_expiry_date),
                    getView().findViewById(R.id.payment_info_container_expiry_date), card.getExpiryDate());

            SavedCard.BillingAddress billingAddress = card.getBillingAddress();
            View billingAddressContainer = getView().findViewById(R.id.payment_info_container_billing_address);
            // A missing billing address hides its whole container rather than leaving empty
            // fields.
            if (billingAddress != null) {
                ((TextView) getView().findViewById(R.id.payment_info_textview_address1)).setText(billingAddress.getAddress1());
                ((TextView) getView().findViewById(R.id.payment_info_textview_address2)).setText(billingAddress.getAddress2());
                ((TextView) getView().findViewById(R.id.payment_info_textview_city)).setText(billingAddress.getCity());
                ((TextView) getView().findViewById(R.id.payment_info_textview_state)).setText(billingAddress.getState());
                ((TextView) getView().findViewById(R.id.payment_info_textview_zip_code)).setText(billingAddress.getZipCode());
                billingAddressContainer.setVisibility(View.VISIBLE);
            } else {
                billingAddressContainer.setVisibility(View.GONE);
            }

            // A new delete listener is attached each time a card is shown.
            getView().findViewById(R.id.payment_info_button_delete).setOnClickListener(new DeleteClickListener());
            mErrorMessage.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorMessage.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            // Icons are only set visible here; none are hidden.
            showAvailableCreditCards(card.getAvailableCreditCards());
            mNoCardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showAvailableCreditCards(Set<String> availableCreditCards) {
        for (int creditCard: getCreditCardIconResources(availableCreditCards)) {
            mNoCardLayout.findViewById(creditCard).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the map and keeps the view ids whose brand key is in the given set. For example,
     * {"VISA", "UNKNOWN"} yields only the visa icon id. The set must be non-null.
     */
    private Set<Integer> getCreditCardIconResources(Set<String> availableCreditCards) {
        Set<Map.Entry<String, Integer>> entries = sCreditCardResourceMap.entrySet();
        Set<Integer> toShow = new HashSet<Integer>();
        for (Map.Entry<String, Integer> entry : entries) {
            if (availableCreditCards.contains(entry.getKey())) {
                toShow.add(entry.getValue());
            }
        }
        return toShow;
    }

    /**
     * Asks for confirmation first. OK runs loadData(true); cancel passes null, so nothing runs.
     */
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            QuestionDialog.showQuestionDialog(getActivity(), Texts.get(mContext, "payment.info.delete.card.confirmation.popup.title"),
                    Texts.get(mContext, "payment.info.delete.card.confirmation.popup.message"), Texts.get(mContext, "general.ok"),
                    Texts.get(mContext, "general.cancel"), new Runnable() {
                        @Override
                        public void run() {
                            loadData(true);
                        }
                    }, null);
        }
    }

	@Override
	public void onReload() {
		loadData(false);
	}

    /**
     * Builds a page view with the given id and category and sends it.
     */
    public void trackPageView(String pageId, String pageCategory) {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(pageId);
        pageView.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(pageView);
    }

}
