/*
 * Shown when guest registration from the thank-you page fails. Its create button opens the
 * registration web page through the router and closes this screen. Back returns to the start page.
 */
package com.hm.features.store.checkout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

/**
 * 
 * Activity offering to create an account from the thank-you page.
 * 
 */
public class ThankyouPageInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mCreateButton;

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves the toolbar without text.
        getSupportActionBar().setTitle(R.string.empty_string);
    }

    private void init() {
        mCreateButton = (Button) findViewById(R.id.create);
        mCreateButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyou_error_page);

        setupActionBar();
        init();
    }

    /**
     * Called when a view has been clicked.
     * 
     * @param v
     *            The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Takes the URL from the register property and passes it through the same web view URL
        // builder as checkout.
        String url = WebviewURLBuilder.buildWebviewUrl(this,
                HMProperties.getProperty(this,
                        getString(R.string.property_webview_url_my_hm_register)), true);

        Bundle args = new Bundle();
        args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
        args.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(this, "register.new.user.page.title"));
        args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
        // Marks the registration as started from the thank-you flow.
        args.putBoolean(CheckoutFragment.IS_COMING_FROM_THANK_YOU_PAGE, true);

        Router.gotoLink(getString(R.string.router_link_webview), args, this);
        // Closes this screen so that back from the web view does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens the start page after the default back handling.
        Router.gotoLink(getString(R.string.router_link_start), this);
        finish();
    }

}
