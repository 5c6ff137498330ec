/*
 * Clears every stored preview setting, copies the launch intent's string extras and boolean
 * toggles into the preview preferences, logs the user out on a background thread when that toggle
 * is set, stores a locale, then restarts the app from SplashActivity in a fresh task. Clearing
 * comes first, so a setting from an earlier launch does not survive when this intent omits its
 * extra.
 */
package com.hm.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hm.app.SplashActivity;
import com.hm.login.LoginUtils;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.Locale;

/**
 * Stores the preview settings passed as intent extras and then starts the app from its splash screen.
 */
public class PreviewLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreviewUtils.clearSettings(getApplicationContext());

        Intent intent = getIntent();
        log(intent);

        String propertyOverrides = intent.getStringExtra(PreviewUtils.SETTINGS_PROPERTY_OVERRIDES);
        // An empty overrides string is skipped. Backend and environment below are checked only for
        // null, so an empty string is still saved for them.
        if (!TextUtils.isEmpty(propertyOverrides)) {
            PreviewUtils.saveSetting(this, PreviewUtils.SETTINGS_PROPERTY_OVERRIDES, propertyOverrides);
            DebugUtils.warn("propertyOverrides = " + propertyOverrides);
        }
        String backend = intent.getStringExtra(PreviewUtils.SETTING_BACKEND);
        if (backend != null) {
            PreviewUtils.saveSetting(this, PreviewUtils.SETTING_BACKEND, backend);
        }

        String tealiumEnvironment = intent.getStringExtra(PreviewUtils.SETTING_TEALIUM_ENVIRONMENT);
        if (tealiumEnvironment != null) {
            PreviewUtils.saveSetting(this, PreviewUtils.SETTING_TEALIUM_ENVIRONMENT, tealiumEnvironment);
        }

        // Must run before isLogOutUser, which reads the toggle that this call has just stored from
        // the intent.
        PreviewUtils.saveToggles(this, intent);

        if (PreviewUtils.isLogOutUser(this)) {
            // The server logout runs off the main thread. The toast is posted back to the UI
            // thread only when the logout reports success.
            new Thread(() -> {
                if (LoginUtils.logOutFromServer(getApplicationContext())) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "User logged out", Toast.LENGTH_SHORT).show());
                }
            }).start();
        }

        String country = intent.getStringExtra(PreviewUtils.SETTING_LOCALE_COUNTRY);
        String language = intent.getStringExtra(PreviewUtils.SETTING_LOCALE_LANGUAGE);
        // Both extras are needed. For example, language "EN" and country "us" become "en_US" when
        // the default locale's case rules are the usual ones.
        if (country != null && language != null) {
            String locale = language.toLowerCase(Locale.getDefault())
                    + "_"
                    + country.toUpperCase(Locale.getDefault());
            LocalizationFramework.storeLocale(getApplicationContext(), locale, locale, country, language);
        }

        Intent intentMain = new Intent(PreviewLauncherActivity.this, SplashActivity.class);

        // CLEAR_TASK drops the existing activity stack, so the app restarts from the splash screen
        // with the new settings.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        setExtraUrl(intentMain);

        // The intent is started from the application context, which is why the NEW_TASK flag above
        // is needed.
        getApplicationContext().startActivity(intentMain);

    }

    private void log(Intent intent) {
        DebugUtils.log("Launching app the settings app.");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object extra = extras.get(key);
                if (extra != null) {
                    DebugUtils.log(String.format("%s %s (%s)", key, extra.toString(), extra.getClass().getName()));
                }
            }
        }
    }

    /**
     * Passes the deep-link extras on. A missing "extra_go_to_url" is forwarded as false and a
     * missing "extra_url" as null.
     */
    private void setExtraUrl(Intent intent) {
        intent.putExtra("extra_go_to_url", getIntent().getBooleanExtra("extra_go_to_url", false));
        intent.putExtra("extra_url", getIntent().getStringExtra("extra_url"));
        intent.setAction(Intent.ACTION_VIEW);
    }

}
