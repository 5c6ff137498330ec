/*
 * Keeps preview settings in one private SharedPreferences file. It holds string settings such as
 * backend, environment and property overrides, plus a fixed set of boolean toggles that the Toggle
 * enum describes. The launcher writes them with clearSettings, saveSetting and saveToggles, and
 * the rest of the app reads them through the typed getters, which fall back to the toggle's
 * default when a key is absent. Property overrides and several toggles are honoured only in
 * non-release builds, and otherwise yield null or false whatever is stored.
 */
package com.hm.preview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hm.R;
import com.hm.utils.BuildConfigUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class PreviewUtils {

    /**
     * Every read and write goes to this file. Renaming it leaves earlier stored values
     * unreachable.
     */
    private static final String SHARED_PREFS_NAME = "preview_settings";

    /**
     * The public keys serve as both the intent extra name and the preference key, so the launcher
     * can save each extra under the name it arrived with.
     */
    public static final String SETTINGS_PROPERTY_OVERRIDES = "com.hm.preview.EXTRA_PROPERTY_OVERRIDES";
    private static final String SETTING_LOG_OUT_USER = "com.hm.preview.EXTRA_LOG_OUT_USER";
    private static final String SETTING_FORCE_UPDATE = "com.hm.preview.EXTRA_FORCE_UPDATE";

    /**
     * Each toggle key is both the boolean extra that saveToggles looks up and the preference key
     * that the getters read.
     */
    private static final String SETTING_PICASSO_DEBUG_INDICATOR = "com.hm.settings.toggle.PICASSO_DEBUG_INDICATOR";
    private static final String SETTING_FORCE_HTTPS = "com.hm.settings.toggle.FORCE_HTTPS";

    private static final String SETTINGS_SHOW_COPY_KEYS = "com.hm.settings.toggle.SHOW_COPY_KEYS";
    private static final String SETTINGS_SHOW_CMS_COMPONENT_CLASS = "com.hm.settings.toggle.SHOW_CMS_COMPONENT_CLASS";
    private static final String SETTINGS_ADD_PRAGMA_REQUEST_HEADER = "com.hm.settings.toggle.ADD_PRAGMA_REQUEST_HEADER";
    private static final String SETTINGS_TINT_IMAGES = "com.hm.settings.toggle.TINT_IMAGES";
    private static final String SETTINGS_APPLICATION_VERSION_INFO = "com.hm.settings.toggle.APP_VERSION_INFO";

    public static final String SETTING_BACKEND = "com.hm.preview.EXTRA_BACKEND";
    public static final String SETTING_TEALIUM_ENVIRONMENT = "com.hm.preview.EXTRA_TEALIUM_ENVIRONMENT";
    public static final String SETTING_LOCALE_COUNTRY = "com.hm.preview.EXTRA_LOCALE_COUNTRY";
    public static final String SETTING_LOCALE_LANGUAGE = "com.hm.preivew.EXTRA_LOCALE_LANGUAGE";
    private static final String SETTING_API_JSESSIONID = "com.hm.preview.EXTRA_API_JSESSIONID";
    private static final String SETTING_WEBVIEW_JSESSIONID = "com.hm.preview.EXTRA_WEBVIEW_JSESSIONID";

    private static final String SETTING_IS_WEBVIEW = "com.hm.settings.toggle.IS_WEBVIEW";
    private static final String SETTINGS_DONT_HTTP_CACHE = "com.hm.settings.toggle.DONT_HTTP_CACHE";
    private static final String SETTINGS_EVENTS = "com.hm.settings.toggle.EVENTS";
    private static final String SETTINGS_VIEW_NULLING = "com.hm.settings.toggle.VIEW_NULLING";

    /**
     * Parses the stored text as newline-separated "key=value" lines and re-parses it on every
     * call. For example, "a=1\nb" gives {a="1", b=""}, and "a=1=2" maps a to "1" because only the
     * first two split parts are used. A later duplicate key overwrites an earlier one. A missing
     * setting reads as "", which yields one entry mapping "" to "". A null context gives an empty
     * map.
     */
    private static Map<String, String> getPropertyOverrides(Context context) {
        Map<String, String> overrides = new HashMap<>();
        if (context != null) {
            String overridesString
                    = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(SETTINGS_PROPERTY_OVERRIDES, "");

            if (overridesString != null) {
                String lines [] = overridesString.split("\\n");
                for (String line : lines){
                    String propOverride [] = line.split("=");
                    overrides.put(propOverride[0], (propOverride.length == 1 ? "" : propOverride[1]));
                }
            }
        }
        return overrides;
    }

    /**
     * Release builds always get null. Other builds get null when the key has no override line.
     */
    public static String getPropertyOverride(Context context, String key) {
        if (!BuildConfigUtil.isReleaseBuildType()) {
            Map<String, String> overrides = getPropertyOverrides(context);
            return overrides.get(key);
        } else {
            return null;
        }
    }

    /**
     * This and the following unguarded getters need a non-null context and return the toggle's
     * default, false, when saveToggles has not yet stored the key.
     */
    public static boolean isShowCMSComponentClass(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.SHOW_CMS_COMPONENT_CLASS.getKey(),
                        Toggle.SHOW_CMS_COMPONENT_CLASS.getDefaultValue());
    }

    public static boolean isShowIfWebview(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.IS_WEBVIEW.getKey(),
                        Toggle.IS_WEBVIEW.getDefaultValue());
    }

    public static boolean isPicassoDebugIndicator(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.PICASSO_DEBUG_INDICATOR.getKey(),
                        Toggle.PICASSO_DEBUG_INDICATOR.getDefaultValue());
    }

    public static boolean isLogOutUser(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.LOG_OUT_USER.getKey(),
                        Toggle.LOG_OUT_USER.getDefaultValue());
    }

    public static boolean isForceUpdate(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.FORCE_UPDATE.getKey(),
                        Toggle.FORCE_UPDATE.getDefaultValue());
    }

    public static boolean isDontCacheEnabled(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.DONT_HTTP_CACHE.getKey(), Toggle.DONT_HTTP_CACHE.getDefaultValue());
    }

    public static boolean isEventsToggledOn(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.EVENTS.getKey(), Toggle.EVENTS.getDefaultValue());
    }

    public static boolean isDebugFragmentViewNullingToggledOn(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Toggle.VIEW_NULLING.getKey(), Toggle.VIEW_NULLING.getDefaultValue());
    }

    /**
     * This and the guarded getters after it return false for a null context or a release build,
     * even when the stored toggle is true.
     */
    public static boolean isShowCopyKeysToggledOn(Context context) {
        if (context != null && !BuildConfigUtil.isReleaseBuildType()) {
            return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Toggle.SHOW_COPY_KEYS.getKey(), Toggle.SHOW_COPY_KEYS.getDefaultValue());
        } else {
            return false;
        }
    }

    public static boolean isAddPragmaRequestHeaderToggledOn(Context context) {
        if (context != null && !BuildConfigUtil.isReleaseBuildType()) {
            return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Toggle.ADD_PRAGMA_REQUEST_HEADER.getKey(),
                            Toggle.ADD_PRAGMA_REQUEST_HEADER.getDefaultValue());
        }
        return false;
    }

    public static boolean isTintImagesToggledOn(Context context) {
        if (context != null && !BuildConfigUtil.isReleaseBuildType()) {
            return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Toggle.TINT_IMAGES.getKey(), Toggle.TINT_IMAGES.getDefaultValue());
        }
        return false;
    }

    public static boolean isVersionToBeShown(Context context) {
        if (context != null && !BuildConfigUtil.isReleaseBuildType()) {
            return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Toggle.APP_VERSION_INFO.getKey(), Toggle.APP_VERSION_INFO.getDefaultValue());
        } else {
            return false;
        }
    }

    /**
     * The scheme comes from a string resource and not from the stored settings, so it is the same
     * in every build type.
     */
    public static String getScheme(Context context) {
        return context.getString(R.string.https);
    }

    /**
     * apply() makes the value visible to in-process reads at once and writes it to disk in the
     * background.
     */
    protected static void saveSetting(Context context, String key, String value) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Writes every Toggle through one editor and one apply. An absent extra is stored as the
     * toggle's default, so after a launch every toggle key exists in the file.
     */
    protected static void saveToggles(Context context, Intent intent) {
        SharedPreferences.Editor editor
                = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();

        for (Toggle toggle : Toggle.values()) {
            editor.putBoolean(toggle.getKey(), intent.getBooleanExtra(toggle.getKey(), toggle.getDefaultValue()));
        }

        editor.apply();
    }

    /** The JSESSIONID that preview mode gives the API requests; null outside preview mode. */
    public static String getApiJSessionId(Context context) {
        return getSetting(context, SETTING_API_JSESSIONID);
    }

    /** The JSESSIONID that preview mode gives the web views; null outside preview mode. */
    public static String getWebviewJSessionId(Context context) {
        return getSetting(context, SETTING_WEBVIEW_JSESSIONID);
    }

    /**
     * Returns null when the key was never saved or was removed by clearSettings.
     */
    public static String getSetting(Context context, String settingKey) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(settingKey, null);
    }

    /**
     * Removes every key in this file, including property overrides and toggles, so getters fall
     * back to their defaults until new values are saved.
     */
    public static void clearSettings(Context context) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Pairs each toggle's key with its default. A new constant is saved by saveToggles
     * automatically, but it needs its own getter to be read.
     */
    private enum Toggle {
        LOG_OUT_USER(SETTING_LOG_OUT_USER, false),
        FORCE_UPDATE(SETTING_FORCE_UPDATE, false),
        PICASSO_DEBUG_INDICATOR(SETTING_PICASSO_DEBUG_INDICATOR, false),
        DONT_HTTP_CACHE(SETTINGS_DONT_HTTP_CACHE, false),
        EVENTS(SETTINGS_EVENTS, false),
        VIEW_NULLING(SETTINGS_VIEW_NULLING, false),
        SHOW_COPY_KEYS(SETTINGS_SHOW_COPY_KEYS, false),
        SHOW_CMS_COMPONENT_CLASS(SETTINGS_SHOW_CMS_COMPONENT_CLASS, false),
        ADD_PRAGMA_REQUEST_HEADER(SETTINGS_ADD_PRAGMA_REQUEST_HEADER, false),
        IS_WEBVIEW(SETTING_IS_WEBVIEW, false),
        TINT_IMAGES(SETTINGS_TINT_IMAGES, false),
        APP_VERSION_INFO(SETTINGS_APPLICATION_VERSION_INFO, false);

        private final boolean mDefaultValue;
        private final String mKey;

        Toggle(String key, boolean defaultValue) {
            mDefaultValue = defaultValue;
            mKey = key;
        }

        public boolean getDefaultValue() {
            return mDefaultValue;
        }

        public String getKey() {
            return mKey;
        }
    }
}
