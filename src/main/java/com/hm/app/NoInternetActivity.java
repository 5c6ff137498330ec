/*
 * Offline screen: its retry button returns RESULT_RETRY and finishes, while leaving by back
 * returns the activity's default result instead. Both texts come from Texts, so they follow the
 * app's translations.
 */
package com.hm.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

/**
 * The screen startup opens when the device is offline or the server can't be reached. Retry
 * answers {@link #RESULT_RETRY}, which makes the splash run startup again; back leaves the app.
 */
public class NoInternetActivity extends AppCompatActivity {

    /** The result code that LifeCycleTasks reads as "run startup again". */
    public static final int RESULT_RETRY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet);

        ((TextView) findViewById(R.id.no_internet_textview_message)).setText(Texts.get(this, "error.no.internet"));

        Button retry = (Button) findViewById(R.id.no_internet_button_retry);
        retry.setText(Texts.get(this, "general.retry"));
        retry.setOnClickListener(v -> {
            // The result is set before finish so the caller's onActivityResult receives it.
            setResult(RESULT_RETRY);
            finish();
        });
    }
}
