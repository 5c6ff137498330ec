/*
 * Builds the alert that asks the user to confirm switching market, with a localized message and
 * "change" and "stay" buttons. The caller sets the positive listener and then calls create();
 * choosing "stay" only closes the dialog.
 */
package com.hm.settings.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hm.text.Texts;

public class ConfirmMarketSwitchDialogBuilder {
  private Context mContext;
  private DialogInterface.OnClickListener mPositiveButtonOnClickListener;

  public ConfirmMarketSwitchDialogBuilder(Context context) {
    mContext = context;
  }

  /**
   * Must be called before create(), because create() reads the field once when it builds the
   * dialog.
   */
  public void setPositiveButtonOnClickListener(final DialogInterface.OnClickListener positiveButtonOnClickListener) {
    mPositiveButtonOnClickListener = positiveButtonOnClickListener;
  }

  public AlertDialog create() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

    builder.setMessage(Texts.get(mContext, "market.selector.switch.alert.message"));

    builder.setPositiveButton(Texts.get(mContext, "market.selector.switch.alert.change"), mPositiveButtonOnClickListener);

    // With a null listener, the button only dismisses the dialog.
    builder.setNegativeButton(Texts.get(mContext, "market.selector.switch.alert.stay"), null);

    return builder.create();
  }
}
