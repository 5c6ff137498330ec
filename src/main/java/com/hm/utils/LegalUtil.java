/*
 * Keeps one boolean in application-wide private preferences, set by acknowledgeLegalDisclaimer and
 * never reset here, and sets the disclaimer view's visibility from it on each screen.
 */
package com.hm.utils;

import android.content.Context;
import android.view.View;

/**
 * The legal disclaimer bar that some screens show: it stays visible until the user closes it once
 * ({@link com.hm.widget.LegalClosableTextView}), and is hidden on every screen after that.
 */
public class LegalUtil {

    private static final String PREFS = "com.hm.utils.LegalUtil";
    private static final String KEY_ACKNOWLEDGED = "legal_disclaimer_acknowledged";

    private LegalUtil() {
    }

    /**
     * Only the flag changes; a disclaimer already on screen stays until the screen calls
     * showOrHideLegalDisclaimer or the toggle again.
     */
    public static void acknowledgeLegalDisclaimer(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ACKNOWLEDGED, true).apply();
    }

    public static boolean isLegalDisclaimerAcknowledged(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACKNOWLEDGED, false);
    }

    /**
     * Shows the disclaimer view found under root until it has been acknowledged.
     */
    public static void showOrHideLegalDisclaimer(Context context, View root, int viewId) {
        // A null root or a layout without the view makes this do nothing.
        View disclaimer = root != null ? root.findViewById(viewId) : null;
        if (disclaimer != null) {
            disclaimer.setVisibility(isLegalDisclaimerAcknowledged(context) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Hides a shown disclaimer and shows a hidden one again, unless it has been acknowledged.
     */
    public static void toggleVisibilityLegalDisclaimer(Context context, View root, int viewId) {
        View disclaimer = root != null ? root.findViewById(viewId) : null;
        if (disclaimer != null) {
            // A VISIBLE view becomes GONE; a GONE or INVISIBLE one becomes VISIBLE only while
            // unacknowledged, so once acknowledged a toggle can only hide it.
            boolean show = disclaimer.getVisibility() != View.VISIBLE && !isLegalDisclaimerAcknowledged(context);
            disclaimer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
