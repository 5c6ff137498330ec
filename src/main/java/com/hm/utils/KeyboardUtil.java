/*
 * Hides the keyboard through the focused view's window token and forces it open through the input
 * method manager's toggle.
 */
package com.hm.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * Hides the keyboard from the activity's focused view; does nothing without an activity or a
     * focused view.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        // hideSoftInputFromWindow needs a window token, taken from the focused view; with nothing
        // focused there is none to pass.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the keyboard even when no view asked for it.
     */
    public static void forceShowKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current state, so if the keyboard is already shown this
            // call hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
