/*
 * Shows the balance help web page as an animated overlay: the background fades in, then the
 * content animates in, and only then does the screen react to input. A tap anywhere, the back key
 * or the help button runs the reverse chain, content out and then background out, and finishes
 * with no window transition. The page is loaded from the URL passed in the intent, and links to
 * other pages open in the app's web view screen instead. Without that URL the activity finishes at
 * once.
 */
package com.hm.features.myhm.balance;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HmWebViewClient;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.utils.ReducedAnimationListener;

import java.net.URI;

public class BalanceHelpActivity extends HMActivity implements TealiumPage {

    /**
     * The balance help webpage url
     */
    public static final String EXTRA_HELP_URL = "help url";

    private Context mContext;
    private ViewGroup mInfoView;
    private View mBgView;
    private WebView mWebView;
    /**
     * mIdle is true only between the end of the intro animation and the start of the exit.
     * Touches, back and the help button are ignored outside that window, so the exit cannot start
     * twice.
     */
    private boolean mIdle = false;

    private Animation mInfoInAnimation;
    private Animation mInfoOutAnimation;
    private Animation mBgInAnimation;
    private Animation mBgOutAnimation;

    private String mHelpUrl;

    private static final String PAGE_ID = "Balance Account : Help";
    private static final String PAGE_CATEGORY = "MY_HM";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try and fetch the supplied extras:
        mHelpUrl = getIntent().getStringExtra(EXTRA_HELP_URL);
        if (mHelpUrl == null) {
            finish();
            // Zero resources for both transitions mean finishing early shows no window animation.
            overridePendingTransition(0, 0);
            return;
        }

        // Setup view layout:
        setContentView(R.layout.my_balance_help);
        mContext = getApplicationContext();
        setupAnimations();

        // Setup the help button to close the help:
        final View helpButton = findViewById(R.id.my_balance_help_button_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button closes the overlay only once the intro has finished.
                if (mIdle) {
                    // Reset the look of the button:
                    v.setBackgroundDrawable(null);
                    ((ImageButton) v).setImageResource(R.drawable.general_menu_icon_help_normal);

                    // Animate out and finish:
                    hideAndFinish();
                }
            }
        });


        // Setup the view that will show the help content and its background fade:
        mInfoView = (ViewGroup) findViewById(R.id.my_balance_help_layout_content);
        mBgView = findViewById(R.id.my_balance_help_view_background);

        // Perform the animations in sequence:
        mBgView.startAnimation(mBgInAnimation);

        // Load the help page into the webview:
        mWebView = (WebView) findViewById(R.id.my_balance_help_webview_helptext);
        // The custom client decides which links stay in this web view.
        mWebView.setWebViewClient(new HelpWebViewClient());
        mWebView.loadUrl(mHelpUrl);

        trackPageView(PAGE_ID, PAGE_CATEGORY);
    }


    /**
     * Setup all animations; the content animates in once the background has faded in
     */
    private void setupAnimations() {
        // getFraction with a base of 1 and a parent base of 1 returns the resource's fraction
        // value unscaled. That value sets the strength of both the decelerating in and
        // accelerating out interpolators.
        final float factor = getResources().getFraction(R.fraction.popdown_background_ease_in_factor, 1, 1);

        mInfoInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
        mInfoInAnimation.setInterpolator(new DecelerateInterpolator(factor));
        mInfoInAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Input is accepted only from this point on.
                mIdle = true;
            }
        });

        mBgInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
        mBgInAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The content view becomes visible only when the background has faded in, which
                // chains the two intro animations.
                mInfoView.setVisibility(View.VISIBLE);
                mInfoView.startAnimation(mInfoInAnimation);
            }
        });

        mBgOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
        mBgOutAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing waits for the background fade-out to end, with zero transitions so the
                // animated exit is the only one seen.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        mInfoOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
        mInfoOutAnimation.setInterpolator(new AccelerateInterpolator(factor));
        mInfoOutAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The background fades out only after the content has left, the mirror of the
                // intro order.
                mBgView.startAnimation(mBgOutAnimation);
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Check if the user has clicked the dialog or outside it:
        if (event.getAction() == MotionEvent.ACTION_DOWN && mIdle) {
            // Only ACTION_DOWN counts, so one tap starts one exit.
            hideAndFinish();
        }
        // Returning true for every event consumes touches even while an animation is running.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mIdle) {
            hideAndFinish();
        }
        // Every key is consumed, including back before the intro ends, so back never finishes the
        // activity directly.
        return true;
    }


    /**
     * Hides the content view and background view before finishing the activity
     */
    private void hideAndFinish() {
        // The flag is cleared first so any input during the exit animation is ignored.
        mIdle = false;
        mInfoView.startAnimation(mInfoOutAnimation);
    }

    /**
     * Private class to handle clicks to the webview
     */
    private class HelpWebViewClient extends HmWebViewClient {

        @Override
        public void overrideUrlLoading(WebView webView, URI uri) {
            String url = uri.toString();
            // Only an exact string match with the help URL stays in this web view; for example,
            // the same page with an added query goes to the router.
            if (url.equals(mHelpUrl)) {
                // The help page itself is loaded in this webview:
                webView.loadUrl(url);
            } else {
                // All other links will be opened in a HMWebview:
                Bundle bundle = new Bundle();
                bundle.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                // The opened web view is told not to show the main menu.
                bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
                Router.gotoLink(getString(R.string.router_link_webview), bundle, mContext);
            }
        }
    }

    @Override
    public void trackPageView(String pageId, String pageCategory) {
        // The page view is tracked once, from onCreate, with this screen's id and category.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(pageId);
        pageView.setPageCategory(pageCategory);

        TealiumUtil.trackPageView(pageView);
    }
}
