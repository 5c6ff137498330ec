/*
 * Loads the directory links through DirectoryLoaderTask and stores them in private preferences
 * only when the response succeeds. It reads them back, filling placeholders in the department and
 * subdepartment templates. The completion callback runs after both successful and failed loads, so
 * the getters may return links from an earlier load or null.
 */
package com.hm.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.scom.HmResponse;

import java.util.Map;

public class DirectoryUtil {

    /**
     * Preferences in which the directory file's links are stored.
     */
    private static final String DIRECTORY_PREFS = "DIRECTORY_PREFS";
    private static final String DEPARTMENT_PLACEHOLDER = "{department}";
    private static final String CATEGORY_PLACEHOLDER = "{category}";

    public static void loadDirectory(final Context context, final Callback callback) {
        DirectoryLoaderTask loader = new DirectoryLoaderTask(context);
        loader.enqueue(new DirectoryLoaderTask.Callback() {

            @Override
            public void onDirectoriesLoaded(Map<String, String> directories, HmResponse response) {
                if (response.isSuccess()) {
                    saveLoadedDirectories(context, directories);
                }
                if (callback != null) {
                    callback.onDirectoryLoadingCompleted();
                }
            }
        });
    }

    private static void saveLoadedDirectories(Context context, Map<String, String> directories) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(DIRECTORY_PREFS, Context.MODE_PRIVATE).edit();
        // Keys missing from a new load are not removed, so earlier values for them stay stored.
        for (Map.Entry<String, String> entry : directories.entrySet()) {
            prefsEditor.putString(entry.getKey(), entry.getValue());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the callback below already sees the new values.
        prefsEditor.apply();
    }

    public static String getStartPageURL(Context context) {
        return loadStringFromPrefs(context, DirectoryLoaderTask.KEY_START_PAGE_URL);
    }

    public static String getDepartmentPageURL(Context context, String department) {
        String departmentURL = loadStringFromPrefs(context, DirectoryLoaderTask.KEY_DEPARTMENTS_TEMPLATE_URL);

        if (departmentURL != null) {
            // Example: a template ending in /{department}/index with department "men" becomes
            // /men/index; every occurrence of the placeholder is replaced.
            departmentURL = departmentURL.replace(DEPARTMENT_PLACEHOLDER, department);
        }

        return departmentURL;
    }

    public static String getSubdepartmentPageURL(Context context, String category) {
        String categoryURL = loadStringFromPrefs(context, DirectoryLoaderTask.KEY_SUBDEPARTMENT_TEMPLATE_URL);

        if (categoryURL != null) {
            categoryURL = categoryURL.replace(CATEGORY_PLACEHOLDER, category);
        }

        return categoryURL;
    }

    private static String loadStringFromPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(DIRECTORY_PREFS, Context.MODE_PRIVATE);
        // Returns null when the key was never saved, and the template getters pass that null
        // through unchanged.
        return prefs.getString(key, null);
    }

    public interface Callback {
        void onDirectoryLoadingCompleted();
    }

}
