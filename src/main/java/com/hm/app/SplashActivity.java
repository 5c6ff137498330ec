/*
 * Runs startup on a background thread while the splash shows; LifeCycleTasks calls
 * onStartUpTasksComplete when done, possibly from that thread, and screens it starts for a result
 * report back through onActivityResult. On completion the splash copies its own intent data and
 * extras into an intent for MainActivity, lets DeepLinkHandler adjust it, starts it and finishes.
 */
package com.hm.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.applinks.AppLinkData;
import com.hm.R;
import com.hm.utils.RestartUtils;

/**
 * The launcher: shows the splash while {@link LifeCycleTasks#runOnStartup} runs off the main
 * thread (market selection on the first start, then properties, translations, navigation and the
 * user's login and bag), then opens the main screen, following the deep link that started the app
 * (intent data or app link data) through {@link DeepLinkHandler}.
 */
public class SplashActivity extends AppCompatActivity implements LifeCycleTasks.LifeCycleTasksListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // A fresh start counts as use of the app: a restart that was due is done now.
        new RestartUtils(getApplicationContext()).updateTimeStamp();

        // The thread holds this activity as context and listener until startup returns.
        new Thread(() -> LifeCycleTasks.runOnStartup(this, this), "startup").start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so startup can go on after screens it opened for a result, such as the
        // no-internet retry.
        LifeCycleTasks.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onStartUpTasksComplete(final AppLinkData data) {
        // Moved to the main thread, since the callback may arrive on the startup thread.
        runOnUiThread(() -> {
            // If the splash is already finishing, for example because the user left during
            // startup, no main screen is opened.
            if (isFinishing()) {
                return;
            }
            final Intent intent = new Intent(this, MainActivity.class);
            // Data and extras are copied before DeepLinkHandler runs, so it works on the link that
            // started the app.
            intent.setData(getIntent().getData());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            DeepLinkHandler.modifyIntent(intent, getApplicationContext(), data);
            startActivity(intent);
            finish();
        });
    }
}
