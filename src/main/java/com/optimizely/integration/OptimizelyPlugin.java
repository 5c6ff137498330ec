/*
 * Declares what a plugin exposes to its host: its name, Android lifecycle hooks and needed
 * permissions, settings, lists of names and keys it uses, handlers for messages and manager
 * commands, and lookups of views and typed values.
 */
package com.optimizely.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.optimizely.JSON.OptimizelyView;
import com.optimizely.OptimizelyManager;

import java.util.List;

import org.json.JSONObject;

public interface OptimizelyPlugin {
    String getName();
    Application.ActivityLifecycleCallbacks getLifecycleCallbacks();
    List<String> getRequiredPermissions(Context context);

    OptimizelySettings getSettings();

    List<String> getDisabledFeatures();
    List<String> getExperimentKeys();
    List<String> getEventNames();
    List<String> getPageNames();

    void refresh();

    boolean handleMessage(String message, JSONObject args);
    boolean handleManager(OptimizelyManager manager, JSONObject command);

    List<OptimizelyView> getViews(Activity parent, String viewClassName);

    /**
     * T ties clazz to the type of defaultValue, although the resolved value is returned as Object.
     */
    abstract  <T> Object resolveValue(Class<T> clazz, String key, T defaultValue);
}
