/*
 * Stores the chosen department index and a welcome-message flag in one private SharedPreferences
 * file, and builds localized labels for the departments. The labels are resolved once in the
 * constructor, and their positions match DEPARTMENT_IDENTIFIERS: index 0 is the "all" entry, whose
 * identifier is empty. Each getter and setter opens the same preferences file, so values written
 * through one instance are read back by any other instance.
 */
package com.hm.features.myfeed;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.text.Texts;

/**
 * Utility methods for saving shared preferences and returning department labels
 */
public class MyStyleUtil {

    private static final String SHARED_PREF_MYSTYLE = "com.hm.feature.mystyle";
    private static final String KEY_MYSTYLE_DEPARTMENT = "department_index";
    private static final String KEY_MYSTYLE_SHOW_WELCOME_MSG = "should_show_welcome_msg";

    private Context mContext;
    /**
     * Positions line up with mDepartmentLabels, with five entries each, so a saved department
     * index can be used with both arrays.
     */
    public static final String[] DEPARTMENT_IDENTIFIERS = {"", "LADIES", "MEN", "KIDS", "HOME"};
    private final String[] mDepartmentLabels;

    public MyStyleUtil(Context context) {
        mContext = context;
        mDepartmentLabels = new String[]{
                Texts.get(context, "myStyle.all"),
                Texts.get(context, "navigation.label.department.ladies"),
                Texts.get(context, "navigation.label.department.men"),
                Texts.get(context, "navigation.label.department.kids"),
                Texts.get(context, "navigation.label.department.home")
        };
    }

    public String[] getDepartmentLabels() {
        // Returns the internal array itself, so a caller that writes into it changes the labels
        // every later caller sees.
        return mDepartmentLabels;
    }

    public int getSavedDepartment() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_MYSTYLE,
                Context.MODE_PRIVATE);
        // Defaults to 0, the "all" entry, when nothing has been saved yet. The stored value is not
        // range-checked against the label array.
        return sharedPreferences.getInt(KEY_MYSTYLE_DEPARTMENT, 0);
    }

    public void setSavedDepartment(int department) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_MYSTYLE,
                Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getSavedDepartment() call right after already sees the new index.
        sharedPreferences.edit().putInt(KEY_MYSTYLE_DEPARTMENT, department).apply();
    }

    public boolean getShouldShowWelcomeMsg() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_MYSTYLE,
                Context.MODE_PRIVATE);
        // Defaults to true, so the welcome message shows until setShouldShowWelcomeMsg(false) has
        // been stored.
        return sharedPreferences.getBoolean(KEY_MYSTYLE_SHOW_WELCOME_MSG, true);
    }

    public void setShouldShowWelcomeMsg(boolean showWelcomeMsg) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_MYSTYLE,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_MYSTYLE_SHOW_WELCOME_MSG, showWelcomeMsg).apply();
    }
}
