/*
 * Runs one login request off the main thread and sends the parsed outcome to the login view and to
 * the caller. onPreExecute shows a spinner and builds the POST body from string resources,
 * choosing plain login, mailify or change-password parameters from the Loginable's flags.
 * getLoginService picks the matching service from the same flags and in the same order, so the two
 * must stay in step. doInBackground fills the shared LoginParser and returns only the request
 * status. onPostExecute then reads the error or response from that parser and branches on the
 * login state string.
 */
package com.hm.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.favorites.FavoritesManager;
import com.hm.features.store.bag.data.BagManager;
import com.hm.metrics.esales.EsalesTokenServiceUpdateTask;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.FavoriteUtil;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Filled during doInBackground and read in onPostExecute; the task runs once, so one parser
	 * per task is enough.
	 */
	private LoginParser parser = new LoginParser();

	/**
	 * Implemented by the login screen, which both supplies the mode flags read when the task
	 * starts and receives the outcome callbacks.
	 */
	public interface Loginable {
		public boolean isMailify();

		public void setIsMailify(boolean isMailify);

		public boolean isKnownUser();

		public String getOriginalUsername();

		public void setOriginalUser(String originalUser);

		public void onSuccess(LoginResponse response);

		public void onMailifyNeeded(LoginResponse response);

		public void onFailure(LoginResponse response);
		
		public boolean showToastUponSuccess();

		public void onTempPassword(LoginResponse response);

		public boolean isChangePassword();

		public void onChangePasswordRequired();
	}

	private MainActivity mMainActivity;

	private LoginView mLoginView;

	private Loginable mLoginable;

	/**
	 * Built on the UI thread in onPreExecute and read by doInBackground.
	 */
	private String dataParams;

	private String mUserName;

	private String mPassword;

	private String mOldPassword;

	/**
	 * Fixed in the constructor: true only when the Loginable is a LoginFragment that reports it
	 * came from the thank-you page. It is passed on in the success result bundle.
	 */
	private final boolean fromThankYouPage;

	public LoginTask(MainActivity mainActivity, LoginView loginView, Loginable loginable,
			String username, String password) {
		super();

		mMainActivity = mainActivity;
		mLoginable = loginable;
		mLoginView = loginView;
		mUserName = username;
		mPassword = password;

		fromThankYouPage = (mLoginable instanceof LoginFragment == true && ((LoginFragment) mLoginable)
				.getIsComingFromThankYouPage() == true);
	}

	/**
	 * Used for the change-password flow; mOldPassword is read only when the Loginable reports
	 * isChangePassword.
	 */
	public LoginTask(MainActivity mainActivity, LoginView loginView, Loginable loginable,
			String username, String oldPassword, String password) {
		this(mainActivity, loginView, loginable, username, password);

		mOldPassword = oldPassword;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		LoadingSpinnerDialog.showLoadingSpinnerDialog(mMainActivity,
				Texts.get(mMainActivity, "general.loading"));

		// When a guest bag id parameter exists it is appended with a leading "&"; a null value
		// adds nothing to the body.
		String guestBagIdParameter = BagManager.getBagIdParameter(mMainActivity);

		// Plain login body by default, overwritten below for the other modes. Mailify wins when
		// both mailify and change-password flags are set.
		dataParams = mMainActivity.getString(R.string.login_params, mUserName, mPassword,
				guestBagIdParameter != null ? "&" + guestBagIdParameter : "");

		if (mLoginable.isMailify()) {
			// The mailify body pairs the username saved from an earlier mailify response with the
			// token stored by that response.
			dataParams = mMainActivity.getString(R.string.mailify_params, mLoginable
					.getOriginalUsername(), mUserName, UserInfo.getMailifyToken(mMainActivity),
					guestBagIdParameter != null ? "&" + guestBagIdParameter : "");
		} else if (mLoginable.isChangePassword()) {
			// The change-password resource has no bag slot, so the bag parameter is concatenated
			// afterwards.
			dataParams = mMainActivity.getString(R.string.change_password_params, mUserName,
					mOldPassword, mPassword);
			dataParams += guestBagIdParameter != null ? "&" + guestBagIdParameter : "";
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {

		HmRequest request = new HmRequest.Builder(mMainActivity).post(dataParams).service(
				getLoginService()).parser(parser).create();

		// Only the status is returned; the parsed content stays in the parser for onPostExecute.
		return request.execute().getStatus();
	}

	@Override
	protected void onPostExecute(Integer requestStatus) {

		// Dismissed first so the spinner closes whatever the outcome.
		LoadingSpinnerDialog.dismissProgressDialog();

		LoginResponse response = null;

		HMError error = parser.getError();

		// A failed request takes precedence over any parser error. A warning status still goes
		// through the parsing branches and then shows the warning dialog at the end.
		if (requestStatus == HmRequest.STATUS_FAIL) {
			ErrorDialog.showNoConnectionToServerPopup(mMainActivity);
		} else if (error != null) { // we had an error
			ErrorDialog.showSmartErrorDialog(mMainActivity, error, true);
		} else {
			response = parser.getResponse();

			DebugUtils.log("HMCOM-29724: message from login: " + response.getSpotlightOfferMessage());

			SpotlightMessageUtils.getInstance().setStartPageSpotlightMessage(mMainActivity,
					response.getSpotlightOfferMessage());

			if (response.isMailifyNeeded()) {
				populateMailifyInfoMessage(response);
				// Captures the username from the view only on the first mailify response, so a
				// later mailify attempt keeps the original account name.
				if (!mLoginable.isMailify()) {
					setOriginalUser();
				}
			}

			// Stored on the Loginable so the next task built with it uses the mailify body and
			// service; resetView reads it immediately.
			mLoginable.setIsMailify(response.isMailifyNeeded());

			resetView();

			if (response.isLoginSuccessful()) {
				DebugUtils.log("login success");

				// Read before the cached login status changes and used to pick the result key. For
				// example, 3 items before login with a merge gives "bag_merged"=true, while an
				// empty bag gives "bag_restored".
				int numProductsInBagBeforeLogin = BagManager.getNumProductsInBag(mMainActivity);

				LoginUtils.setCachedLoginStatus(true, true);

				final Bundle result = new Bundle();
				boolean bagMerged = response.wasBagMerged();

				if (numProductsInBagBeforeLogin == 0) {
					result.putBoolean("bag_restored", bagMerged);
				} else {
					result.putBoolean("bag_merged", bagMerged);
				}

				result.putBoolean("isComingFromThankYouPage", fromThankYouPage);

				// A toast appears only when all four conditions hold; its text depends on whether
				// the bag already had items.
				if (LocalizationFramework.isTransactional(mMainActivity)
						&& (mLoginable.isKnownUser() == false)
						&& (mLoginable.showToastUponSuccess() == true) && (bagMerged == true)) {

					if (numProductsInBagBeforeLogin != 0) {
						showToast(Texts.get(mMainActivity, "bag.merged.list"));
					} else {
						showToast(Texts.get(mMainActivity, "bag.restored.toast", response
								.getMergedItemCount()));
					}
				}

				// The fragment is finished before the Loginable's onSuccess and the tracking work
				// run.
				finish(result);

				mLoginable.onSuccess(response);

				onSuccessfulLogin(response);
			} else if (response.isMailifyNeeded()
					&& response.getLoginState().equals("FAILURE") == false) {
				mailifyView(response);

				/*
				 * the mailify token is needed by the follow-up login call
				 */
				UserInfo.setMailifyToken(mMainActivity, response.getMailifyToken());

				mLoginable.onMailifyNeeded(response);

			} else if (response.getLoginState().equals("FAILURE_ACCOUNT_LOCKED")) {
				DebugUtils.log("login locked");

				// A locked account opens the account-locked web page in the web view route, forced
				// to landscape.
				String url = WebviewURLBuilder.buildWebviewBaseUrl(mMainActivity, true)
						+ HMProperties.getProperty(mMainActivity, mMainActivity
								.getString(R.string.property_webview_url_my_hm_account_locked));

				Bundle extras = new Bundle();
				extras.putString("com.hm.app.hmwebviewactivity.extra_url", url);
				extras.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
				Router.gotoLink(mMainActivity.getString(R.string.router_link_webview), extras,
						mMainActivity);
			} else if (response.getLoginState().equals("MIGRATION_FAILED")
					|| response.getLoginState().equals("MIGRATION_NEEDS_COMPLETION")) {
				DebugUtils.log("login migrationIncomplete");

				// Declared final so the dial Runnable can use it; a failure to start the dialer is
				// only logged.
				final String phoneNumber = HMProperties.getProperty(mMainActivity, mMainActivity
						.getString(R.string.property_customer_service_phonenumber));

				String title = Texts.get(mMainActivity, "login.migration.needed.title");
				String message = response.getMessage();
				String positiveButtonText = Texts.get(mMainActivity, "general.call");
				String negativeButtonText = Texts.get(mMainActivity, "general.cancel");

				QuestionDialog.showQuestionDialog(mMainActivity, title, message,
						positiveButtonText, negativeButtonText, new Runnable() {
							@Override
							public void run() {
								try {
									Intent callIntent = new Intent(Intent.ACTION_DIAL);
									callIntent.setData(Uri.parse("tel:" + phoneNumber));
									mMainActivity.startActivity(callIntent);
								} catch (Throwable ex) {
									DebugUtils.log("Error starting Dialer for " + phoneNumber
											+ "\n" + ex);
								}
							}
						}, null);
			} else if (response.getLoginState().equals("SUCCESS_TEMP_PASSWORD")) {
				// The caller is notified first, then tracking runs and the user is sent to the
				// temp-password web page.
				mLoginable.onTempPassword(response);
				DebugUtils.log("login temp password");

				String baseUrl = WebviewURLBuilder.buildWebviewBaseUrl(mMainActivity, true)
						+ HMProperties.getProperty(mMainActivity, mMainActivity
								.getString(R.string.property_webview_url_my_hm_temp_password));

				String bagId = response.getBagId();

				// A non-empty bag id is URL-encoded as UTF-8 and wrapped in the shopping-bag
				// parameter resource.
				if (bagId != null && bagId.length() != 0) {
					try {
						bagId = mMainActivity.getString(R.string.param_shopping_bag_id, URLEncoder.encode(bagId, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						DebugUtils.log("Caught exception when handling a temporary password.");
					}
				}

				onSuccessfulLogin(response);

				// The token placeholder in the base URL is replaced by the temp-password token,
				// followed by "&" and the bag parameter when a bag id came back.
				String url = baseUrl.replace(mMainActivity
								.getString(R.string.webview_url_param_value_token),
						response.getTempPasswordToken()
								+ (bagId != null ? "&" + bagId : ""));

				Bundle extras = new Bundle();
				extras.putString("com.hm.app.hmwebviewactivity.extra_url", url);
				extras.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
				Router.gotoLink(mMainActivity.getString(R.string.router_link_webview), extras,
						mMainActivity);
			} else if (response.getLoginState().equals("FAILURE_INSECURE_PASSWORD")) {
				mLoginable.onChangePasswordRequired();
				// The only early return, so the warning dialog below is skipped for this state.
				return;
			} else {
				DebugUtils.log("login failure");

				mLoginable.onFailure(response);

				String defaultMessage = Texts.get(mMainActivity, "general.something.wrong");
				String message = null;

				// The server's message is preferred; the generic text is used only when none was
				// sent.
				if (response.getMessage() != null) {
					message = response.getMessage();
				} else {
					message = defaultMessage;
				}

				mLoginView.showErrorMessage(message);
			}
		}

		// Runs after whichever branch ran, except the insecure-password branch.
		if (requestStatus == HmRequest.STATUS_WARNING) {
			ErrorDialog.showErrorDialog(mMainActivity, HMWarning.getMessage(mMainActivity),
					HMWarning.getMessage(mMainActivity), null);
		}
	}

	/**
	 * The password field is hidden for mailify. With a username suggestion the field is prefilled;
	 * without one the username is cleared and focus moves there.
	 */
	private void mailifyView(LoginResponse response) {
		mLoginView.findViewById(R.id.password_container).setVisibility(View.GONE);

		if (!TextUtils.isEmpty(response.getMailifyUsernameSuggestion())) {
			// User with email exists
			DebugUtils.log("login mailify email suggestion");
			setMailifyAndEmailExists(response);
		} else {
			// User with no email
			DebugUtils.log("login mailify no email");
			setMailifyAndEmailDoesntExist();
		}
	}

	private void setMailifyAndEmailDoesntExist() {
		mLoginView.clearUsernameText();
		mLoginView.setFocusAtUsernameAndUserEmailDoesntExistLabel();
	}

	/**
	 * Runs for every parsed response before the state branches, so the password is cleared even on
	 * success. The mailify layout follows the flag just updated.
	 */
	private void resetView() {
		mLoginView.clearPasswordText();
		mLoginView.hideErrorMessage();
		mLoginView.mailifyView(mLoginable.isMailify());
	}

	/**
	 * Records the login, then asks for the tracking token to be tied to the customer id. When the
	 * returned token differs, the old one is saved as the favorites merge token and favorites are
	 * listed again.
	 */
	private void onSuccessfulLogin(LoginResponse response) {
		LoginUtils.trackSuccessfulLogin(mMainActivity, response);

		final String oldToken = EsalesTrackTokenUtil.getInstance(mMainActivity).getToken();

		EsalesTrackTokenUtil.getInstance(mMainActivity).patchTokenWithCustomer(
				response.getLoginId(),
				new EsalesTokenServiceUpdateTask.Callback() {
					@Override
					public void onTokenReceived(String newToken) {
						if (!oldToken.equals(newToken)) {
							FavoriteUtil.setMergeToken(oldToken, mMainActivity);
							FavoritesManager.listFavorites(mMainActivity, null);
						}
					}
				});
	}

	private void setOriginalUser() {
		String userName = mLoginView.getURLEncodedUsername(mLoginable.isKnownUser());

		mLoginable.setOriginalUser(userName);
	}

	/*
	 * Mailify related methods
	 */

	private void populateMailifyInfoMessage(LoginResponse response) {
		if (!TextUtils.isEmpty(response.getInfo())) {
			mLoginView.setMessageText(response.getInfo());
		}
	}

	private void setMailifyAndEmailExists(LoginResponse response) {
		if (!TextUtils.isEmpty(response.getMailifyUsernameSuggestion())) {
			mLoginView.setUsernameSuggestion(response.getMailifyUsernameSuggestion());
		}
	}

	private void showToast(String text) {
		Toast.makeText(mMainActivity, text, Toast.LENGTH_LONG).show();
	}

	private void finish(Bundle result) {
		mMainActivity.finishFragment(2, result);
	}

	/**
	 * Same precedence as onPreExecute: mailify, then change password, then plain login.
	 */
	private WebService.Service getLoginService() {
		// If it's mailify, we use a different service
		if (mLoginable.isMailify()) {
			return WebService.Service.MAILIFYUSERANDLOGIN;
		}

		if (mLoginable.isChangePassword()) {
			return WebService.Service.CHANGE_PASSWORD_AND_LOGIN;
		}

		return WebService.Service.LOGIN;
	}
}
