package com.hm.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.storefront.StoreFrontActivity;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

public class TransitionActivity extends HMActivity {

    public static final String EXTRA_APP_START = "extra_app_start";

    // Boolean stating whether the app is started or not
    private boolean mAppStart;

    private static final int REQUEST_CODE_MARKET_SELECTOR = 1;

    private static final int MAXIMUM_TIME_TO_WAIT_FOR_IMAGE = 5000; // 5s

    private Context mContext;

    /**
     * A value of -1 is passed where other activities pass a menu bar id.
     */
    public TransitionActivity() {
        super(-1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition);

        mContext = getApplicationContext();

        mAppStart = getIntent().getBooleanExtra(EXTRA_APP_START, false);

        // Setup loading Spinner
        setupLoadingSpinner(R.id.transition_imageview_spinner);

        setUpView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful market selection leaves this screen. Cancelling the selector keeps the
        // transition screen open.
        if (requestCode == REQUEST_CODE_MARKET_SELECTOR && resultCode == RESULT_OK) {
            Intent intent = new Intent(getApplicationContext(), StoreFrontActivity.class);
            // The extra key here is "extra_app_startup", not EXTRA_APP_START. StoreFrontActivity
            // must read this exact key.
            intent.putExtra("extra_app_startup", mAppStart);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the user presses the back button on the transition screen we
        // also want to kill the app
        HMProperties.sKillApplication = true;
        super.onBackPressed();
    }

    /**
     * ===============================================================
     * METHODS FOR SETTING UP THE VIEWS
     * ===============================================================
     */

    private void setUpView() {

        showLoadingSpinner();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a background thread so that fetching texts does not block the main
                // thread. The UI setters below then run on the main thread, because they read
                // texts and touch views.
                if (!Texts.upToDate(mContext)) {
                    Texts.updateTexts(mContext);
                }

                // Update user interface on the main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Set the image
                        setImage();

                        // Set the title
                        setTitle();

                        // Set the transition text
                        setPreamble();

                        // Set up button
                        setUpButton();

                        // Show current country
                        setCurrentCountry();

                        // Set up the link for changing the country
                        setUpChangeCountryLink();

                        // Set timeout for image load in case we do not hear back
                        setWaitForImageTimeout();
                    }
                });
            }
        }).start();
    }

    private void setImage() {
        // Get the transition image information from properties
        String updateImageUrl = HMProperties.getProperty(getApplicationContext(),
                getString(R.string.property_transition_image));
        // An empty or missing image property skips loading entirely. The content then appears only
        // through the timeout in setWaitForImageTimeout.
        if (updateImageUrl != null && !"".equals(updateImageUrl)) {
            // Create the image url
            String url = getString(R.string.webview_scheme)
                    + HMProperties.getProperty(mContext,
                            getString(R.string.property_webview_base_url)) + updateImageUrl;
            
            // Final so the listener below can access the image view
            final CancellableImageView imageView = (CancellableImageView) TransitionActivity.this
                    .findViewById(R.id.transition_imageview_image);
            
            imageView.doRequestLayout();
            
            // Set loading listener and recalculate size when image has loaded
            imageView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(url) {

                @Override
                public void onImageBitmapSet(Bitmap image) {
                    // Recalculate the image size to imitate full screen width
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // Scales the height by the bitmap's aspect ratio so the image fills the
                    // display width. For example, an 800x400 bitmap on a 1080-pixel-wide display
                    // gives 1080 * 0.5 = 540. A bitmap of width zero would make the ratio infinite
                    // or NaN.
                    lp.height = Math.round(getWindowManager().getDefaultDisplay().getWidth()
                            * ((float) image.getHeight() / image.getWidth()));
                    imageView.setLayoutParams(lp);

                    showContent();
                }
            });

            imageView.setImageLoaderTask(ImageLoader.getInstance(mContext).setImageToView(url,
                    imageView, false));
        }
    }

    private void setTitle() {
        // Get the transition title from properties
        String titleText = HMProperties.getProperty(mContext,
                getString(R.string.property_transition_title));
        if (titleText != null) {
            // Set the title text
            TextView titleView = (TextView) this.findViewById(R.id.transition_textview_title);
            titleView.setText(titleText);
        }
    }

    private void setPreamble() {
        // Get the preamble text from properties
        String preambleText = HMProperties.getProperty(mContext,
                getString(R.string.property_transition_preamble));
        if (preambleText != null) {
            // Set the transition text
            TextView preambleView = (TextView) this.findViewById(R.id.transition_textview_preamble);
            preambleView.setText(preambleText);
        }
    }

    private void setUpButton() {

        // Get the link button from the layout
        final Button linkButton = (Button) TransitionActivity.this
                .findViewById(R.id.transition_button);

        // Get the link text from properties
        String buttonText = HMProperties.getProperty(mContext,
                getString(R.string.property_transition_linktext));
        if (buttonText != null) {

            // Set the button text to be the value of the properties
            linkButton.setText(buttonText);
        }

        // Set up touch interaction
        linkButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {

            /**
             * ===============================================================
             * ON DOWN
             * ===============================================================
             */
            @Override
            public void run() {
                linkButton.setBackgroundColor(Color.rgb(85, 85, 85));
            }
        }, new Runnable() {

            /**
             * ===============================================================
             * ON UP
             * ===============================================================
             */
            @Override
            public void run() {
                linkButton.setBackgroundColor(Color.BLACK);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open the link set from the properties
                try {
                    // Open the link given in the properties
                    Uri targetUri = Uri.parse(HMProperties.getProperty(mContext, TransitionActivity.this
                            .getString(R.string.property_transition_link)));
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(targetUri));
                } catch (Exception e) {
                    ErrorDialog.showErrorDialogPopup(TransitionActivity.this, Texts.get(
                            getApplicationContext(), "error.no.app"), null);
                    DebugUtils.warn("Could not open transition link. "
                            + TransitionActivity.this.getString(R.string.property_transition_link));
                }
            }
        }));

    }

    private void setCurrentCountry() {
        CustomTypefaceSpan regularFont = new CustomTypefaceSpan(mContext, 1);
        CustomTypefaceSpan boldFont = new CustomTypefaceSpan(mContext, 2);

        // Show current country
        final String currentCountryText = Texts.get(mContext, "transitionscreen.current.country").toUpperCase();
        final String localeName = LocalizationFramework.getLocaleName(mContext).toUpperCase();
        final SpannableString text = new SpannableString(currentCountryText + " " + localeName);

        text.setSpan(regularFont, 0, currentCountryText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The bold span starts one character after the label, which skips the joining space. The
        // label keeps the regular font.
        text.setSpan(boldFont, currentCountryText.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        final TextView currentCountryView = (TextView) findViewById(R.id.transition_textview_current_country);
        currentCountryView.setText(text);
    }

    private void setUpChangeCountryLink() {

        final TextView changeCountryView = (TextView) findViewById(R.id.transition_textview_change_country);
        // Underline the textview
        changeCountryView.setPaintFlags(changeCountryView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Set listener to the textview
        changeCountryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, MarketSelectorActivity.class),
                        REQUEST_CODE_MARKET_SELECTOR);
            }
        });
    }

    /**
     * After 5 seconds the content is shown even if the image never loads, so the spinner cannot
     * stay up forever. A new Handler binds to the calling thread, which here is the main thread.
     */
    private void setWaitForImageTimeout() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Show content if the view is not there already
                if (findViewById(R.id.transition_scrollview_content).getVisibility() != View.VISIBLE) {
                    // Show the content
                    showContent();
                }
            }
        }, MAXIMUM_TIME_TO_WAIT_FOR_IMAGE);
    }

    private void showContent() {
        // Make scrollview visible
        findViewById(R.id.transition_scrollview_content).setVisibility(View.VISIBLE);

        // Hide Spinner
        hideLoadingSpinner();
    }
}
