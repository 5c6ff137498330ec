/*
 * Shows a URL in a WebView inside a panel that animates down over a fading background, then
 * animates out again before the activity finishes. Startup runs as a chain of animation listeners:
 * the background fade-in reveals and slides in the panel, and when the panel is in, the showing
 * state is set, the spinner starts and the URL loads. The WebView client keeps the start URL
 * inside the panel and sends phone links, tracking callbacks and other links elsewhere. The close
 * button, a touch outside the panel and Back work only in the showing state, and each runs the
 * reverse chain: panel out, background out, then finish.
 */
package com.hm.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hm.R;
import com.hm.metrics.telium.webview.TealiumWebViewCallbackHandler;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;

/**
 * This class shows a webview inside a popdown activity.
 */
public class HMPopdownWebViewActivity extends HMActivity
{
    /**
     * Required drawable id for the close button image; the -1 default for a missing extra makes
     * onCreate finish at once.
     */
    public static final String EXTRA_ICON_NORMAL_RESOURCE_ID = "com.hm.app.hmpopdownwebviewactivity.extra_icon_normal_resource_id";

    /**
     * Required URL that is loaded once the panel is in; links equal to it also stay inside the
     * panel.
     */
    public static final String EXTRA_URL = "com.hm.app.hmpopdownwebviewactivity.extra_url";

    public static final String EXTRA_SKIP_CLOSE_BUTTON = "EXTRA_SKIP_CLOSE_BUTTON";
    
    private static final int STATE_ANIMATING = 1;
    
    private static final int STATE_SHOWING = 2;
    
    private ImageButton mButton;
    
    private ViewGroup mPopdownView;
    
    private View mBgView;
    
    private ImageView mLoadingSpinner;
    
    private Animation mInfoInAnimation;
    
    private Animation mBgInAnimation;
    
    private Animation mInfoOutAnimation;
    
    private Animation mBgOutAnimation;
    
    private Animation mLoadingShowAnimation;
    
    private Animation mLoadingHideAnimation;
    
    private WebView mWebView;
    
    private Context mContext;
    
    /**
     * Starts as animating so close input is ignored until the in-animation ends; hideAndFinish
     * sets it back so a second close request during the out-animation is ignored.
     */
    private int mDisplayState = STATE_ANIMATING;
    
    private String mUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        int mNormalResId = getIntent().getIntExtra(EXTRA_ICON_NORMAL_RESOURCE_ID, -1);
        
        // Either missing extra ends the activity with no transition animation, before any view or
        // animation is set up.
        if (mUrl == null || mNormalResId == -1)
        {
            DebugUtils.log("Activity started without required extras.");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        
        mContext = getApplicationContext();
        
        setContentView(R.layout.hm_popdown_webview);
        
        // The animations can be built before the views are looked up, because their listeners
        // touch the views only when they fire, after onCreate has returned.
        setupAnimations();
        setupLoadingSpinner();
        
        mButton = (ImageButton) findViewById(R.id.hm_popdown_webview_button);
        mButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps during the in- or out-animation do nothing.
                if (STATE_SHOWING == mDisplayState)
                {
                    mButton.setBackgroundDrawable(null);
                    hideAndFinish();
                }
            }
        });
        mButton.setImageResource(mNormalResId);
        
        // Optionally hide the close button.
        if (getIntent().getBooleanExtra(EXTRA_SKIP_CLOSE_BUTTON, false))
        {
            mButton.setVisibility(View.GONE);
        }
        
        mPopdownView = (ViewGroup) findViewById(R.id.hm_popdown_webview_viewgroup_popdown);
        mWebView = (WebView) findViewById(R.id.hm_popdown_webview_webview);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Kept invisible until onPageFinished, so only the spinner shows in the panel while the
        // page loads.
        mWebView.setVisibility(View.INVISIBLE);
        
        mBgView = findViewById(R.id.hm_popdown_webview_view_background);
        // Starts the in-chain: background fade, then panel slide, then page load (see
        // setupAnimations).
        mBgView.startAnimation(mBgInAnimation);
    }
    
    private final WebViewClient mWebViewClient = new HmWebViewClient()
    {
        private boolean isTealiumCallback(URI aUri)
        {
            return "hm-app".equals(aUri.getScheme()) && "tealium".equals(aUri.getHost());
        }
        
        @Override
        public void overrideUrlLoading(WebView aWebView, URI aUri)
        {
            String uri = aUri.toString();
            // Only the exact start URL string is loaded in this WebView; the same page with an
            // extra query parameter fails the equality check and falls through to the last branch.
            if (uri.equals(mUrl))
            {
                aWebView.loadUrl(uri);
            }
            else if (uri.startsWith("tel:"))
            {
                // ACTION_DIAL opens the dialer with the number filled in; if no app handles it,
                // the error dialog is shown and the panel stays open.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    ErrorDialog.showErrorDialogPopup(HMPopdownWebViewActivity.this,"error no app", Texts.get(mContext, "error.no.app"), null);
                }
            }
            else if (isTealiumCallback(aUri))
            {
                TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(aUri);
                
            }
            else if ("hm-app".equals(aUri.getScheme()))
            {
                DebugUtils.warn("No support for action " + uri);
            }
            else
            {
                // Any other link opens in a separate webview screen through the router, with the
                // main menu flag set to false; the popdown itself is not closed.
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.hm.app.hmwebviewactivity.extra_show_main_menu", false);
                bundle.putString("com.hm.app.hmwebviewactivity.extra_url", uri);
                Router.gotoLink(getString(R.string.router_link_webview), bundle, mContext);
            }
            
        }
        
        @Override
        public void onPageFinished(WebView aView, String aUrl)
        {
            super.onPageFinished(aView, aUrl);
            
            // Runs for every finished page, including later ones loaded in place, hiding the
            // spinner and revealing the WebView.
            showLoadingSpinner(false);
            mWebView.setVisibility(View.VISIBLE);
        }
    };
    
    private void setupAnimations()
    {
        // With base and parent base both 1, the resource fraction is read as a plain float; the
        // same factor eases the panel in and out.
        float factor = getResources().getFraction(R.fraction.popdown_background_ease_in_factor, 1, 1);
        
        /*
         * Animate info box in
         */
        mInfoInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
        mInfoInAnimation.setInterpolator(new DecelerateInterpolator(factor));
        mInfoInAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Input is accepted only from here on, and the page load starts only after the
                // panel is fully in.
                mDisplayState = STATE_SHOWING;
                showLoadingSpinner(true);
                mWebView.loadUrl(mUrl);
            }
        });
        
        /*
         * Animate background in
         */
        mBgInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
        mBgInAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The panel becomes visible only now, so it does not appear before the background
                // has faded in.
                mPopdownView.setVisibility(View.VISIBLE);
                mPopdownView.startAnimation(mInfoInAnimation);
            }
        });
        
        /*
         * Animate background out
         */
        mBgOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
        mBgOutAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Finishing with a zero transition leaves the fade-out as the only visible exit.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        
        /*
         * Animate info box out
         */
        mInfoOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
        mInfoOutAnimation.setInterpolator(new AccelerateInterpolator(factor));
        mInfoOutAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The background fades out only after the panel has left.
                mBgView.startAnimation(mBgOutAnimation);
            }
        });
    }
    
    private void setupLoadingSpinner()
    {
        mLoadingShowAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_show);
        mLoadingHideAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);
        // The spinner drawable's frame animation keeps running until the hide animation ends.
        mLoadingHideAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
            }
        });
        // Needs setContentView to have run; the drawable set here has to be an AnimationDrawable,
        // because showLoadingSpinner and the hide listener cast it.
        mLoadingSpinner = (ImageView) findViewById(R.id.hm_popdown_webview_imageview_spinner);
        mLoadingSpinner.setImageResource(R.drawable.general_spinner);
    }
    
    private void showLoadingSpinner(final boolean aShow)
    {        
        // Posted through runOnUiThread so callers need not be on the UI thread.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (aShow)
                {
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
                    // Does not restart the show animation if it is already the view's current
                    // animation.
                    if (mLoadingSpinner.getAnimation() != mLoadingShowAnimation)
                    {
                        mLoadingSpinner.startAnimation(mLoadingShowAnimation);
                    }
                }
                else if (mLoadingSpinner.getVisibility() == View.VISIBLE)
                {
                    mLoadingSpinner.startAnimation(mLoadingHideAnimation);
                }
            }
        });

    }
    
    /**
     * Makes touches outside the view close this activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && STATE_SHOWING == mDisplayState)
        {
            hideAndFinish();
        }
        // Returns true for every event, so all touches are consumed whatever the state.
        return true;
    }
    
    /**
     * Handles Back press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && STATE_SHOWING == mDisplayState)
        {
            hideAndFinish();
        }
        
        // Consumes every key, not only Back; Back closes the popdown only in the showing state.
        return true;
    }
    
    private void hideAndFinish()
    {
        // Switched to animating first, so further close requests are ignored while the out-chain
        // runs to finish.
        mDisplayState = STATE_ANIMATING;
        mPopdownView.startAnimation(mInfoOutAnimation);
    }
}
