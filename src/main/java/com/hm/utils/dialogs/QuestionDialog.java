/*
 * Shows modal two-button Android alert dialogs. The yes/no and enable/cancel helpers resolve
 * localized button labels through Texts and pass through the title-less overload into one builder
 * method, which wires each button to an optional Runnable.
 */
package com.hm.utils.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hm.text.Texts;

public class QuestionDialog {

	public static AlertDialog showYesNoDialog(final Activity activity, String question, final Runnable runWhenYes, final Runnable runWhenNo){
		return showQuestionDialog(activity, question, Texts.get(activity, "general.yes"), Texts.get(activity, "general.no"), runWhenYes, runWhenNo);
	}

	public static AlertDialog showEnableDialog(final Activity activity, String question, final Runnable runWhenYes, final Runnable runWhenNo){
		return showQuestionDialog(activity, question, Texts.get(activity, "general.enable"), Texts.get(activity, "general.cancel"), runWhenYes, runWhenNo);
	}

	public static AlertDialog showQuestionDialog(final Activity activity, String question, String enablerQuestion, String cancelerQuestion, final Runnable onPositive, final Runnable onNegative) {
		return showQuestionDialog(activity, null, question, enablerQuestion, cancelerQuestion, onPositive, onNegative);
	}

	/**
	 * A null title leaves the dialog untitled. Either Runnable may be null, in which case that
	 * button only closes the dialog.
	 */
	public static AlertDialog showQuestionDialog(final Activity activity, String title, String question, String enablerQuestion, String cancelerQuestion, final Runnable onPositive, final Runnable onNegative) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		if(title != null){
			alert.setTitle(title);
		}

		alert.setMessage(question);

		alert.setPositiveButton(enablerQuestion, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onPositive != null){
					onPositive.run();
				}
			}
		});

		alert.setNegativeButton(cancelerQuestion, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onNegative != null){
					onNegative.run();
				}
			}
		});
		// The back key cannot cancel the dialog, so it closes only through one of the two buttons
		// and one callback path always runs.
		alert.setCancelable(false);

		// show() builds and displays the dialog in one step; callers get the instance so they can
		// dismiss it themselves.
		return alert.show();
	}

}
