/*
 * Shows one error title from the text store and closes itself when the close view is clicked.
 */
package com.hm.features.storelocator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

/**
 * Tells that the store locator's service can't be reached; leaving it closes the store locator
 * too (StoreLocatorFragment finishes on its result).
 */
public class StoreLocatorServerDownScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_locator_server_down);
        ((TextView) findViewById(R.id.store_locator_server_down_title))
                .setText(Texts.get(this, "find.in.store.error.sorry"));
        // finish() is called without setResult, so the caller receives the default cancelled
        // result.
        findViewById(R.id.store_locator_server_down_close).setOnClickListener(v -> finish());
    }
}
