/*
 * Builds the confirmation alert with its title, message and button texts taken from Texts. The
 * caller sets the OK listener before calling create(), because a listener set afterwards does not
 * reach the dialog already built.
 */
package com.hm.features.loyalty.offer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hm.text.Texts;

/**
 * Builds the confirmation dialog shown when the user wants to remove the active voucher.
 */
public class RemoveActiveVoucherDialogBuilder {

    private Context mContext;
    private DialogInterface.OnClickListener mPositiveButtonOnClickListener;

    public RemoveActiveVoucherDialogBuilder(Context context) {
        mContext = context;
    }

    public void setPositiveButtonOnClickListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonOnClickListener = listener;
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Texts.get(mContext, "club.voucher.remove.title"));
        builder.setMessage(Texts.get(mContext, "club.voucher.remove.message"));
        builder.setPositiveButton(Texts.get(mContext, "general.ok"), mPositiveButtonOnClickListener);
        // Cancel has no listener, so it only dismisses the dialog; a null OK listener does the
        // same.
        builder.setNegativeButton(Texts.get(mContext, "general.cancel"), null);
        return builder.create();
    }

}
