package com.hm.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.MainActivity;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.InternetDetector;

public class ErrorDialog {
	/**
	 * Static guard shared by every caller, so only one error popup shows at a time. It is cleared
	 * on dismiss, cancel and OK.
	 */
	private static boolean mErrorDialogIsShowing = false;

	/** Activity that owns the error popup currently marked as showing. */
	private static WeakReference<Activity> mErrorDialogActivity;

	private static boolean isErrorDialogOwnerGone() {
		Activity owner = mErrorDialogActivity != null ? mErrorDialogActivity.get() : null;
		return owner == null || owner.isDestroyed();
	}

	public static void showGeneralErrorDialog(final Activity activity, final boolean finishOnDismiss) {
		showGeneralErrorDialog(activity, finishOnDismiss, false);
	}
	
	public static void showGeneralErrorDialog(final Activity activity, final boolean finishOnDismiss, final boolean showAsPopup) {
		Runnable onDismissRunnable = null;
		if (finishOnDismiss) {
			onDismissRunnable = () -> {
				if (activity instanceof MainActivity) {
					((MainActivity) activity).finishFragment(Activity.RESULT_CANCELED);
				} else {
					activity.finish();
				}
			};
		}
		
		// The first argument is the metrics message and the Texts lookup is the text the user
		// sees.
		showErrorDialog(activity, "general something wrong", Texts.get(activity, "general.something.wrong"), onDismissRunnable, showAsPopup);
	}
	
	public static void showBasicErrorDialog(Context context, String message) {
		createAlertDialogBuilder(context, Texts.get(context, "general.something.wrong"), message, null).show();
	}

	public static void showBasicErrorDialog(Activity activity, String title, String message, Runnable onDismissRunnable) {
		AlertDialog.Builder dialogBuilder = createAlertDialogBuilder(activity, title, message, onDismissRunnable);

		dialogBuilder.setCancelable(true);

		AlertDialog alertDialog = dialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Shows an error dialog for the given error, or redirects to the shop
	 * storefront for error code 2003.
	 * 
	 * @param activity
	 * @param error
	 * @param finishOnDismiss
	 */
	public static void showSmartErrorDialog(final Activity activity, final HMError error, boolean finishOnDismiss) {
		if (activity == null || error == null) {			
			return;
		}

		Runnable onDismissRunnable = null;
		// Code 2003 opens the shop storefront instead of showing a dialog, and the finishOnDismiss
		// argument is ignored.
		if (error.getCode() == HMError.ONLINE_STORE_CLOSED) { // redirect user to the shop
			Bundle bundle = new Bundle();
			bundle.putBoolean("extra_force_reload", true); // always force reload!
			Router.gotoLink(activity.getString(R.string.router_link_shop_storefront), bundle, activity.getApplicationContext());
			return;
			
		} else if (finishOnDismiss) {
			onDismissRunnable = () -> {
				if (activity instanceof MainActivity) {
					((MainActivity) activity).finishFragment(Activity.RESULT_CANCELED);
				} else {
					activity.finish();
				}
			};
		}
		showErrorDialog(activity, error.getMetricsMessage(), error.getUserFriendlyMessage(activity), onDismissRunnable);
	}

	public static void showErrorDialogPopup(final Activity activity, final String metricsMessage, final String errorMessage, final Runnable onDismissRunnable) {
		showErrorDialogPopup(activity, null, metricsMessage, errorMessage, onDismissRunnable);
	}

	/**
	 * Displays an alert dialog with the specified error message. If
	 * onDismissRunnable is not null, that runnable is executed on ok or
	 * cancellation for better chaining of dialogs.
	 *
	 * @param activity
	 *            current activity
	 * @param title
	 * 			  the title of the error. Can be null.
	 * @param errorMessage
	 *            error message to display to the user
	 * @param onDismissRunnable
	 *            an optional runnable that is run on dialog dismissal
	 * @param metricsMessage
	 *            message tracked as an error in the metrics when the dialog is shown. Can be null.
	 */
	public static void showErrorDialogPopup(final Activity activity, String title, final String metricsMessage, final String errorMessage, final Runnable onDismissRunnable) {
		// While another error dialog is showing, new requests are dropped rather than queued.
		if (mErrorDialogIsShowing && isErrorDialogOwnerGone()) {
			mErrorDialogIsShowing = false;
		}
		if (activity == null || errorMessage == null || mErrorDialogIsShowing) {
			return;
		}

		final AlertDialog.Builder builder = createAlertDialogBuilder(activity, title, errorMessage, onDismissRunnable);

		// Showing a dialog for a finishing activity would fail, so the message is only logged.
		if(!activity.isFinishing()) {
			activity.runOnUiThread(() -> {
				try {
					builder.show();
					// The flag is set only after show succeeds, so a BadTokenException leaves it
					// false and does not block later dialogs.
					mErrorDialogIsShowing = true;
					mErrorDialogActivity = new WeakReference<>(activity);
					TealiumErrorUtil.trackError(metricsMessage);
				} catch (WindowManager.BadTokenException e) {
					DebugUtils.log("Unable to show error dialog with message \"" + errorMessage + "\"");
				}
			});
		} else {
			DebugUtils.log(errorMessage);
		}
	}

	private static AlertDialog.Builder createAlertDialogBuilder(Context context, String title, String errorMessage, Runnable onDismissRunnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Non-cancelable by default. Only the builder used by showBasicErrorDialog turns
		// cancelling back on.
		builder.setCancelable(false);
		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}
		// The message is parsed as HTML, so tags in the text are rendered and a raw '<' may be
		// read as markup.
		builder.setMessage(Html.fromHtml(errorMessage));
		builder.setPositiveButton(Texts.get(context, "general.ok"), (dialog, which) -> {
			mErrorDialogIsShowing = false;
			if (onDismissRunnable != null) {
				onDismissRunnable.run();
			}
		});
		
		builder.setOnDismissListener(dialog -> mErrorDialogIsShowing = false);

		builder.setOnCancelListener(dialog -> {
			mErrorDialogIsShowing = false;
			if(onDismissRunnable != null) {
				onDismissRunnable.run();
			}
		});
		
		return builder;
	}
	
	public static void showErrorDialog(final Activity activity, final String metricsMessage, final String errorMessage, final Runnable onDismissRunnable) {
		showErrorDialog(activity, metricsMessage, errorMessage, onDismissRunnable, false);
	}
	
	public static void showErrorDialog(final Activity activity, final String metricsMessage, final String errorMessage, final Runnable onDismissRunnable, boolean showAsPopup) {
		if(errorMessage == null || activity == null) {
			return;
		}
		// Activities that support it show a reload screen instead of a popup. In that case
		// onDismissRunnable is never run.
		if(activity instanceof HMActivity && ((HMActivity) activity).supportsReloadScreen() && !showAsPopup) {
			((HMActivity) activity).showReloadScreen(metricsMessage, errorMessage);
		} else {
			showErrorDialogPopup(activity, null, metricsMessage, errorMessage, onDismissRunnable);
		}
	}

	/**
	 * Displays the default error message for no internet connectivity
	 */
	public static void showNoInternetConnectionPopup(final Activity activity) {
		showErrorDialog(activity, "error no internet", Texts.get(activity, "error.no.internet"), null);
	}

	public static void showNoInternetConnectionPopup(final Activity activity, final Runnable onDismissRunnable) {
		showErrorDialog(activity, "error no internet", Texts.get(activity, "error.no.internet"), onDismissRunnable);
	}

	/**
	 * Checks for an internet connection and shows a popup if there is none.
	 * 
	 * @return true/false if connection exists.
	 */
	public static boolean verifyInternetConnection(final Activity activity, boolean finishOnDismiss) {
		boolean hasInternetConnection = InternetDetector.isInternetEnabled(activity.getApplicationContext());

		if (!hasInternetConnection) {
			if(finishOnDismiss) {
				showNoInternetConnectionPopup(activity, () -> {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).finishFragment(Activity.RESULT_CANCELED);
					} else {
						activity.finish();
					}
				});
			} else {
				showNoInternetConnectionPopup(activity);
			}
		}

		return hasInternetConnection;
	}

	/**
	 * Shows the default no connection to server error message
	 */
	public static void showNoConnectionToServerPopup(Activity activity) {
		showErrorDialog(activity, "error no connection to hm", Texts.get(activity, "error.no.connection.to.hm"), null);
	}
	public static void showNoConnectionToServerPopupAndFinish(Activity activity) {
		showErrorDialog(activity, "error no connection to hm", Texts.get(activity, "error.no.connection.to.hm"), () -> {
			if (activity instanceof MainActivity) {
				((MainActivity) activity).finishFragment(Activity.RESULT_CANCELED);
			} else {
				activity.finish();
			}
		});
	}
}
