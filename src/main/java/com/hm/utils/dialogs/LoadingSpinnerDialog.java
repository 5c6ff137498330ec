/*
 * Keeps one static progress spinner dialog that any caller can show and later dismiss. Each show
 * replaces the stored dialog, so dismissProgressDialog acts only on the most recently shown one.
 */
package com.hm.utils.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingSpinnerDialog {

	private static ProgressDialog mProgressDialog = null;

	public static void showLoadingSpinnerDialog(final Context context, final String message) {
		mProgressDialog = new ProgressDialog(context);

		if(message != null) {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This variant cannot be cancelled at all; the overload with a listener allows the back
		// key but still not touches outside.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		mProgressDialog.show();
	}
	
	public static void showLoadingSpinnerDialog(final Context context, final String message, final DialogInterface.OnCancelListener onCancelListener) {
		mProgressDialog = new ProgressDialog(context);
		
		if(message != null) {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(onCancelListener);
		
		mProgressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// dismiss() does not call any OnCancelListener, so a listener passed when showing runs
			// only when the user cancels.
			mProgressDialog.dismiss();
			// Clearing the reference makes repeated dismiss calls do nothing.
			mProgressDialog = null;
		}
	}

}
