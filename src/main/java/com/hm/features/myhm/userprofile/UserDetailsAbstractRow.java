package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for one row of the profile list; the fragment adds a row's view only when the row is
 * non-null and isValid returns true, in list order.
 */
public interface UserDetailsAbstractRow {

    /**
     * Verfies if a row is valid or not. An invalid row is one which did not have any input text
     * and is hence empty. During display, invalid rows are ignored.
     *
     * @return Return false if row is invalid or returns true.
     */
    boolean isValid();

    /**
     * Inflates the xml file which defines the way in which the given user information row is to be
     * displayed.
     *
     * @param context Context in which view is to be added
     * @param parent  The view to be populated
     * @return View containing the populated xml inflated layout.
     */
    View getView(Context context, ViewGroup parent);
}
