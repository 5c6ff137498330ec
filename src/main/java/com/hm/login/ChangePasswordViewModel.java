/*
 * Supplies the change-password screen's texts and error flags to data binding. The constructor
 * resolves every label once through Texts and marks the three required-field texts with a red
 * asterisk. validatePassword and validateInput compute their result, store it in the two error
 * flags and notify bound views by BR id, so the layout re-reads the getters.
 */
package com.hm.login;

import android.content.Context;
import android.databinding.BaseObservable;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.hm.BR;
import com.hm.R;
import com.hm.text.Texts;

/**
 * ChangePasswordViewModel
 */
public class ChangePasswordViewModel extends BaseObservable {

    /**
     * Inclusive lower bound: a 7-character password fails and an 8-character one passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final String REQUIRED_FIELD_SYMBOL = "*";

    /**
     * Used for text lookups and the asterisk colour; it must be assigned before
     * addRequiredFieldSymbol runs in the constructor.
     */
    private Context mContext;
    private String mPageTitle;
    private Spannable mRequiredFieldsText;
    private Spannable mPasswordFieldTitle;
    private Spannable mRepeatPasswordFieldTitle;
    /**
     * Both flags start false, so no error shows until a validation call sets them.
     */
    private boolean mShowPasswordError;
    private boolean mShowPasswordRepeatError;

    ChangePasswordViewModel(Context context) {

        mContext = context;
        mPageTitle = Texts.get(mContext, "login.insecure.password.title");
        mRequiredFieldsText = addRequiredFieldSymbol(Texts.get(context, "mobile.info.required.fields"));
        mPasswordFieldTitle = addRequiredFieldSymbol(Texts.get(context, "label.password"));
        mRepeatPasswordFieldTitle = addRequiredFieldSymbol(Texts.get(context, "registration.customer.password.retype.label"));
    }

    public String getPageTitle() { return mPageTitle; }

    public Spannable getRequiredFieldsText() { return mRequiredFieldsText; }

    public Spannable getPasswordFieldTitle() { return mPasswordFieldTitle; }

    public Spannable getRepeatPasswordFieldTitle() { return mRepeatPasswordFieldTitle; }

    public boolean getShouldShowPasswordError() { return mShowPasswordError; }

    public boolean getShouldShowPasswordRepeatError() { return mShowPasswordRepeatError; }

    /**
     * Validates the given password and updates the password error state
     *
     * @param password      the password to be validated
     * @return whether or not the password passed validation
     */
    public boolean validatePassword(String password) {

        // Only the length is checked, so an empty string fails; password must not be null or
        // length() throws.
        boolean validPassword = password.length() >= MIN_PASSWORD_LENGTH;
        setShowPasswordError(!validPassword);

        return validPassword;
    }

    /**
     * Validates the given password and its repetition and updates the error states
     *
     * @param password      the password to be validated
     * @param repeatPassword the repeat password to be validated
     * @return whether or not the input is valid
     */
    public boolean validateInput(String password, String repeatPassword) {

        boolean validInput = false;

        // When the password is too short the repeat check is skipped, the result stays false and
        // the repeat flag keeps whatever value it had.
        if (validatePassword(password)) {

            // Exact, case-sensitive match: "Secret123" against "secret123" fails.
            validInput = password.equals(repeatPassword);
            setShowPasswordRepeatError(!validInput);
        }

        return validInput;
    }

    private void setShowPasswordError(boolean showPasswordError) {

        mShowPasswordError = showPasswordError;
        notifyPropertyChanged(BR.shouldShowPasswordError);
    }

    private void setShowPasswordRepeatError(boolean showPasswordRepeatError) {

        mShowPasswordRepeatError = showPasswordRepeatError;
        notifyPropertyChanged(BR.shouldShowPasswordRepeatError);
    }

    private Spannable addRequiredFieldSymbol(String text) {

        // Example: "Password" becomes "Password *" (length 10), so the span below covers index 9
        // to 10, the asterisk alone; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // uncoloured.
        StringBuilder builder = new StringBuilder(text);
        builder.append(" ").append(REQUIRED_FIELD_SYMBOL);

        SpannableString spannableString = new SpannableString(builder);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.general_red)),
                                builder.length() - REQUIRED_FIELD_SYMBOL.length(),
                                builder.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
