/*
 * Base view for a filter row. The enabled flag and the click listener are static, so one
 * setDisabled or setOnFilterClickedListener call affects every FilterView at once.
 */
package com.hm.features.store.productlisting.filter;

import android.content.Context;
import android.widget.LinearLayout;

public class FilterView extends LinearLayout {

    interface OnFilterClickedListener {
        void onFilterClicked(Filter filter);
    }

    protected static boolean sEnabled = true;
    private static OnFilterClickedListener sListener;

    public FilterView(Context context) {
        super(context);
    }

    public static void setDisabled(boolean disabled) {
        sEnabled = !disabled;
    }

    public static void setOnFilterClickedListener(OnFilterClickedListener listener) {
        sListener = listener;
    }

    /**
     * Subclasses call this after toggling; when no listener is registered, the click is not
     * forwarded anywhere.
     */
    protected void onFilterClicked(Filter filter) {
        if (sListener != null) {
            sListener.onFilterClicked(filter);
        }
    }
}
