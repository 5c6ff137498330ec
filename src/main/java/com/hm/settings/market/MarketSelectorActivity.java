/*
 * Puts a new market selector fragment into this activity's layout container, and the fragment does
 * the rest.
 */
package com.hm.settings.market;

import android.os.Bundle;

import com.hm.R;
import com.hm.app.HMActivity;

/**
 * Hosts {@link MarketSelectorFragment} outside the main screen: at first start (extra
 * "extra_startup", opened by the splash for a result) and from the settings. The fragment sets the
 * result and finishes this activity.
 */
public class MarketSelectorActivity extends HMActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_selector_activity);

        // After a configuration change the fragment manager restores the old fragment itself, so
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.market_selector_fragment_container, new MarketSelectorFragment())
                .commit();
        }
    }
}
