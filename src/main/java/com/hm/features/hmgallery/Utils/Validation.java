/*
 * Static checks only. emailId trims the field's text before matching, so surrounding spaces do not
 * fail an otherwise valid address, and an empty field is false.
 */
package com.hm.features.hmgallery.Utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks of what the user types in the gallery's forms.
 */
public final class Validation {

    private Validation() {
    }

    /** Whether the field holds an e-mail address. */
    public static boolean emailId(EditText emailId) {
        String text = emailId.getText().toString().trim();
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
