/*
 * Stores the chosen market as four strings in application-wide preferences; storeLocale writes
 * them synchronously and drops the cached transactional flag. applyLocale then builds a Locale
 * from the stored language and country, sets it as the default and applies it to the application
 * resources. Those changes live only in the running process, so applyLocale is needed again after
 * each start. The transactional flag is read from HMProperties on first use and cached in a
 * volatile static until clearTransactional.
 */
package com.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.hm.R;
import com.hm.app.HMProperties;

import java.util.Locale;

/**
 * The market the user has chosen: its locale ("en_gb"), name, country and language codes, kept in
 * the preferences, applied to the app's resources as its locale, and whether the market sells
 * online (transactional, from the market's properties).
 */
public class LocalizationFramework {

    private static final String PREFS = "com.hm.utils.LocalizationFramework";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_NAME = "locale_name";
    private static final String KEY_COUNTRY = "locale_country";
    private static final String KEY_LANGUAGE = "locale_language";

    /** The device's own locale, before the app applied a market's locale. */
    private static final Locale DEVICE_LOCALE = Resources.getSystem().getConfiguration().locale;

    /**
     * Boxed so that null means not read yet; volatile so a value set on one thread is seen by
     * others.
     */
    private static volatile Boolean sTransactional;

    private LocalizationFramework() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the chosen market; {@link #applyLocale(Context)} makes it the app's locale.
     */
    public static void storeLocale(Context context, String locale, String name, String country, String language) {
        // commit() rather than apply() puts the values on disk before the call returns.
        prefs(context).edit()
            .putString(KEY_LOCALE, locale)
            .putString(KEY_NAME, name)
            .putString(KEY_COUNTRY, country)
            .putString(KEY_LANGUAGE, language)
            .commit();
        clearTransactional();
    }

    public static boolean isLocaleSet(Context context) {
        return getLocale(context) != null;
    }

    /** The market's locale, e.g. "en_gb", or null when no market has been chosen. */
    public static String getLocale(Context context) {
        return prefs(context).getString(KEY_LOCALE, null);
    }

    /** The market's name as the market list shows it. */
    public static String getLocaleName(Context context) {
        return prefs(context).getString(KEY_NAME, null);
    }

    public static String getLocaleCountry(Context context) {
        return prefs(context).getString(KEY_COUNTRY, null);
    }

    public static String getLocaleLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, null);
    }

    public static Locale getDeviceLocale() {
        return DEVICE_LOCALE;
    }

    /**
     * Makes the market's language and country the default locale and the locale of the app's
     * resources. Without a market, the device's locale stays.
     */
    public static void applyLocale(Context context) {
        String language = getLocaleLanguage(context);
        if (language == null) {
            return;
        }
        String country = getLocaleCountry(context);
        // Upper-casing with Locale.US keeps the result independent of the current default, which
        // in Turkish would turn "i" into a dotted capital. Stored "en" and "gb" give en_GB, and no
        // country gives a language-only locale.
        Locale locale = new Locale(language, country != null ? country.toUpperCase(Locale.US) : "");
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // A copy of the current configuration is changed, so other settings such as orientation
        // carry over.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * True when the market sells online (its "transactional" property); read once and kept until
     * the properties change.
     */
    public static boolean isTransactional(Context context) {
        Boolean transactional = sTransactional;
        if (transactional == null) {
            // Two threads may both find null and both read the property; each stores the same
            // value.
            transactional = HMProperties.getBooleanProperty(context, context.getString(R.string.property_transactional));
            sTransactional = transactional;
        }
        return transactional;
    }

    /**
     * Forgets the transactional flag, so that the next read takes it from the new properties.
     */
    public static void clearTransactional() {
        sTransactional = null;
    }
}
