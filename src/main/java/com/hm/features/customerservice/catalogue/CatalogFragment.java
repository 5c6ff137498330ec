/*
 * Lets the user look up an article number from the printed catalogue, open it in the product
 * viewer, and optionally shows an order-catalogue web link. The link element comes from the
 * fragment arguments when they hold exactly one element; otherwise it is fetched on a background
 * thread and attached on the UI thread. A tap on find checks the input length, then queries the
 * quick-order product service on a worker thread. Spinner and not-found animations are posted back
 * to the UI thread, while navigation runs from the worker. The find button's clickability doubles
 * as the busy flag, and the static sEnableSearchButton hands its re-enabling over to the next
 * onResume after navigation.
 */
package com.hm.features.customerservice.catalogue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.anim.ExpandCollapseAnimation;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.customerservice.CSElement;
import com.hm.features.customerservice.CSParser;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class CatalogFragment extends HMFragment implements TealiumPage {

    private static final String PAGE_CATEGORY = "CATALOGUE_SHOPPING_PAGE";
    private static final String PAGE_ID = "Catalogue Shopping";

    /**
     * Static, so it is shared by every instance; set to true after navigating to the product
     * viewer and consumed by onResume, which then makes the find button clickable again.
     */
    private static boolean sEnableSearchButton = false;

    private EditText mArticleNoInput;
    private TextView mBadInputMessage;
    private View mFindButton;
    private TextView mNotFoundMessage;
    private View mNotFoundMessageMarginBottom;
    private View mNotFoundMessageMarginTop;
    private boolean mShowingArticleNotFoundMessage;
    private boolean mShowingInvalidArtNoMessage;
    /**
     * Set in onDestroyView and cleared in onCreateView; a search that finishes while it is true
     * does not navigate.
     */
    private boolean mAborted = false;

    private ExpandCollapseAnimation mNotFoundMessageIn;
    private ExpandCollapseAnimation mNotFoundMessageOut;
    private ExpandCollapseAnimation mNotFoundMessageMarginTopIn;
    private ExpandCollapseAnimation mNotFoundMessageMarginTopOut;
    private ExpandCollapseAnimation mNotFoundMessageMarginBottomIn;
    private ExpandCollapseAnimation mNotFoundMessageMarginBottomOut;

    /**
     * -1 means not yet loaded; setUpNotFoundMessageAnimations reads both dimensions on first use
     * and keeps them for later calls.
     */
    private int mMarginTop = -1;
    private int mMarginBottom = -1;
    public static final String EXTRA_CSELEMENTS = "extra_cselements";

    /**
     * The shown code only ever sets this to true; when it is false, one onResume keeps the typed
     * text and resets the flag, so the next resume clears the text again.
     */
    private boolean mClearInput = true;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        clearActionBarButtons();
        View rootView = inflater.inflate(R.layout.order_from_catalogue, container, false);

        mArticleNoInput = (EditText)rootView.findViewById(R.id.order_from_catalogue_edittext_article_nr_input);
        mBadInputMessage = (TextView)rootView.findViewById(R.id.order_from_catalogue_textview_bad_input);
        mNotFoundMessage = (TextView)rootView.findViewById(R.id.order_from_catalogue_textview_error);
        mNotFoundMessageMarginBottom = rootView.findViewById(R.id.order_from_catalogue_view_error_margin_bottom);
        mNotFoundMessageMarginTop = rootView.findViewById(R.id.order_from_catalogue_view_error_margin_top);

        // Arguments must be set, or getArguments() returns null and this line fails. A list of
        // exactly one element is used directly, though only a TYPE_LINK element shows the order
        // link; a null, empty or longer list triggers a download instead.
        final ArrayList<CSElement> catalogueElements = (ArrayList<CSElement>)getArguments()
                .getSerializable(EXTRA_CSELEMENTS);
        if ((catalogueElements != null) && (catalogueElements.size() == 1)) {
            CSElement orderCatalogLinkElement = catalogueElements.get(0);
            if (orderCatalogLinkElement.getType() == CSElement.TYPE_LINK) {
                setupOrderCatalogueLink(rootView, orderCatalogLinkElement);
            }
        } else {
            downloadCatalogSection();
        }

        // Runs after the order link is set up, but that link's listener reads mFindButton only
        // when tapped, by which time this call has assigned it.
        setupFindButton(rootView);

        mAborted = false;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the find button label and stops the spinner, which a successful search leaves
        // running when it opens the viewer.
        hideCustomLoadingSpinner();
        if (mClearInput) {
            mArticleNoInput.setText("");
            mArticleNoInput.setCursorVisible(false);
        } else {
            mClearInput = true;
        }
        // After a search opened the viewer, the button stayed unclickable; this is where it is
        // re-enabled, once per hand-off.
        if (sEnableSearchButton) {
            sEnableSearchButton = false;
            mFindButton.setClickable(true);
        }
        trackPageView(PAGE_ID, PAGE_CATEGORY);
        if (((MainActivity)mActivity).getLastFragmentResult() != -100) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Request focus and show soft keyboard automatically
                    mArticleNoInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mArticleNoInput, InputMethodManager.SHOW_FORCED);
                    mArticleNoInput.setCursorVisible(true);
                }
            };
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token to hide the keyboard so it does not stay up over whatever
        // screen comes next.
        imm.hideSoftInputFromWindow(mArticleNoInput.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mAborted = true;
    }

    private void downloadCatalogSection() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the UI thread because getStatus() is read straight after execute(), so
                // the request completes within this thread.
                CSParser parser = new CSParser();
                Integer result = new HmRequest.Builder(mActivity).get()
                        .service(WebService.Service.CUSTOMER_SERVICE_SECTION)
                        .serviceArguments("catalogue").parser(parser).create()
                        .execute().getStatus();
                HMError parseError = parser.getError();

                // The checks run in order: a failed request, then a parse error other than
                // PRODUCT_NOT_AVAILABLE, then a warning dialog. Only STATUS_OK goes on to read the
                // parsed elements, so a warning response never shows the link.
                if (result == HmRequest.STATUS_FAIL) {
                    ErrorDialog.showNoConnectionToServerPopup(mActivity);
                } else if ((parseError != null) && (parseError.getCode() != HMError.PRODUCT_NOT_AVAILABLE)) {
                    ErrorDialog.showSmartErrorDialog(mActivity, parseError, true);
                } else {
                    // The warning dialog uses the same text as both title and message.
                    if (result == HmRequest.STATUS_WARNING) {
                        ErrorDialog.showErrorDialog(mActivity, HMWarning.getMessage(mActivity),
                                HMWarning.getMessage(mActivity), null);

                    }
                    if (result == HmRequest.STATUS_OK) {
                        ArrayList<CSElement> subTitles = parser.getCSElements();
                        // The response must hold exactly one top element whose first child is a
                        // link; any other shape leaves the order link hidden.
                        if (subTitles.size() == 1) {
                            CSElement parent = subTitles.get(0);
                            ArrayList<CSElement> children = parent.getChildren();
                            if (children != null) {
                                if (children.size() > 0) {
                                    final CSElement csElement = children.get(0);
                                    if (csElement.getType() == CSElement.TYPE_LINK) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // getView() is read when this runs and is null once
                                                // the view is gone.
                                                View view = getView();
                                                if (view != null) {
                                                    setupOrderCatalogueLink(view, csElement);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void setupOrderCatalogueLink(final View rootView, final CSElement orderCatalogLinkElement) {
        View orderCatalogueLayout = rootView.findViewById(R.id.order_from_catalogue_layout_order_catalogue);
        orderCatalogueLayout.setVisibility(View.VISIBLE);
        orderCatalogueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Acts only while the find button is clickable, that is, while no article search
                // is in progress.
                if (mFindButton.isClickable()) {
                    String link = orderCatalogLinkElement.getLink();

                    // The element's link is turned into a webview URL and opened in landscape with
                    // a localized title.
                    String url = WebviewURLBuilder.buildWebviewUrl(mActivity, link, true);

                    Bundle extras = new Bundle();
                    extras.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                    extras.putString("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mActivity,
                            "catalogue.order.catalogue.title"));
                    extras.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                    Router.gotoLink(getString(R.string.router_link_webview), extras, mActivity);
                }
            }
        });
    }

    private void setupFindButton(final View rootView) {
        mFindButton = rootView.findViewById(R.id.order_from_catalogue_layout_find);
        mFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Disabled first so repeated taps cannot start parallel searches; each exit path
                // below either re-enables it or leaves that to onResume via sEnableSearchButton.
                mFindButton.setClickable(false);

                // Check length of input
                boolean isInputLengthInvalid = false;
                final String articleNo = mArticleNoInput.getText().toString();
                // Only the length is checked, not the characters: "12345" (5) is rejected, while
                // "123456" (6) and "0123456789" (10) go on to the search.
                if ((articleNo.length() != 6) && (articleNo.length() != 10)) {
                    isInputLengthInvalid = true;
                }
                // Any not-found message from the previous search collapses on every tap, whether
                // the new input is valid or not.
                hideArticleNotFound();
                if (isInputLengthInvalid) {
                    setBadInputMessage(true);
                    mFindButton.setClickable(true);
                    return;
                } else {
                    setBadInputMessage(false);
                    showCustomLoadingSpinner();

                    // Show spinner and search for the article
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The parser is given the article number as well as the response; the
                            // request also passes that number as its service argument.
                            ProductSearchParser parser = new ProductSearchParser(articleNo);
                            int result = new HmRequest.Builder(mActivity).get()
                                    .service(WebService.Service.PRODUCT_INFO_QUICKORDER)
                                    .serviceArguments(articleNo).parser(parser).create().execute()
                                    .getStatus();
                            HMError parseError = parser.getError();

                            // Any status other than 1 or 2 counts as a connection failure.
                            if ((result != HmRequest.STATUS_OK) && (result != HmRequest.STATUS_WARNING)) {
                                // The popup is shown from the worker thread, while the spinner and
                                // button are reset through runOnUiThread.
                                ErrorDialog.showNoConnectionToServerPopup(mActivity);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideCustomLoadingSpinner();
                                        mFindButton.setClickable(true);
                                    }
                                });
                            } else if ((parseError != null)
                                    && (parseError.getCode() != HMError.PRODUCT_NOT_AVAILABLE)) {
                                // On this path the spinner is hidden and the button is enabled
                                // again.
                                ErrorDialog.showSmartErrorDialog(mActivity, parseError, true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideCustomLoadingSpinner();
                                        mFindButton.setClickable(true);
                                    }
                                });
                            } else {
                                // Reached on OK or warning status when the parse error is absent
                                // or is PRODUCT_NOT_AVAILABLE; a null product means the article
                                // was not found.
                                final Product product = parser.getProduct();

                                // UI updates are posted while the navigation below continues on
                                // this worker thread, so neither waits for the other. When a
                                // product is found, this leaves the spinner running and the button
                                // disabled.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (product == null) {
                                            // Not found: the message expands, then the spinner
                                            // stops and the button becomes tappable for a new
                                            // number.
                                            showArticleNotFound();
                                            hideCustomLoadingSpinner();
                                            mFindButton.setClickable(true);
                                        } else {
                                            hideArticleNotFound();
                                        }
                                    }
                                });

                                final Bundle extras = new Bundle();

                                // mAborted is read here on the worker thread; if the view was
                                // destroyed in the meantime, nothing navigates and only a warning,
                                // if any, is shown.
                                if ((product != null) && !mAborted) {
                                    // Product has been found, go to Product Viewer
                                    product.setSingleArticle();
                                    // The viewer receives the single product, a confirmation popup
                                    // flag and an origin of "QO".
                                    extras.putBoolean("extra_show_confirmation_popup", true);
                                    extras.putString("extra_web_shop_origin", "QO");
                                    extras.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product", product);
                                    // With a warning, both the navigation and the button hand-off
                                    // wait until the dialog's runnable runs.
                                    if (result == HmRequest.STATUS_WARNING) {
                                        ErrorDialog.showErrorDialog(mActivity,
                                                HMWarning.getMessage(mActivity),
                                                HMWarning.getMessage(mActivity), new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Router.gotoLink(
                                                                getString(R.string.router_link_viewer), extras,
                                                                mActivity);
                                                        // Setting the flag after gotoLink lets the onResume
                                                        // that follows the return re-enable the find button.
                                                        sEnableSearchButton = true;
                                                    }
                                                });
                                    } else {
                                        Router.gotoLink(getString(R.string.router_link_viewer), extras,
                                                mActivity);
                                        sEnableSearchButton = true;
                                    }
                                } else {
                                    // No product to show, only report the warning
                                    if (result == HmRequest.STATUS_WARNING) {
                                        ErrorDialog.showErrorDialog(mActivity,
                                                HMWarning.getMessage(mActivity),
                                                HMWarning.getMessage(mActivity), null);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    private void setBadInputMessage(final boolean showBadInputMessage) {
        // Requesting the current state does nothing, so no animation replays and the background is
        // not reset.
        if (showBadInputMessage == mShowingInvalidArtNoMessage) {
            // Skip if it's already in that state
            return;
        }

        // Start proper animation
        if (showBadInputMessage) {
            // Bad
            mArticleNoInput.setBackgroundResource(R.drawable.general_inputfield_error);
            // Each toggle builds a fresh animation set, since the in animation depends on the
            // message's measured height at that moment.
            mBadInputMessage.startAnimation(getInvalidArtNoInAnimation());
        } else {
            // Good
            mArticleNoInput.setBackgroundResource(R.drawable.general_inputfield_normal);
            mBadInputMessage.startAnimation(getInvalidArtNoOutAnimation());
        }

        mShowingInvalidArtNoMessage = showBadInputMessage;
        // Restore the horizontal padding after the background change
        int padding = getResources().getDimensionPixelSize(R.dimen.order_from_catalogue_inputtext_padding);
        // Top and bottom padding are set to 0 here, not carried over from the previous background.
        mArticleNoInput.setPadding(padding, 0, padding, 0);
    }

    private Animation getInvalidArtNoInAnimation() {
        // Measure the height
        mBadInputMessage.measure(View.MeasureSpec.makeMeasureSpec(mBadInputMessage.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring at the current width with an unspecified height gives the height the wrapped
        // text needs, even while the view is collapsed.
        final int textHeight = mBadInputMessage.getMeasuredHeight();

        // Setup interpolators
        DecelerateInterpolator decelerationInterpolator = new DecelerateInterpolator(2);

        // Expand animation
        ExpandCollapseAnimation expandMessage = new ExpandCollapseAnimation(mBadInputMessage,
                1, textHeight);
        expandMessage.setDuration(200);
        expandMessage.setInterpolator(decelerationInterpolator);

        // Text fade in animation
        Animation fadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.general_hidden_text_fade_in);
        fadeIn.setInterpolator(decelerationInterpolator);
        // The fade-in starts at 200 ms, when the 200 ms expand from 1 px to the text height ends,
        // so the text appears only once the view has reached full height.
        fadeIn.setStartOffset(200);

        // Set together both animations
        AnimationSet animationSet = new AnimationSet(false);
        // AnimationSet(false) lets each child keep its own interpolator and timing instead of
        // sharing the set's.
        animationSet.addAnimation(expandMessage);
        animationSet.addAnimation(fadeIn);

        return animationSet;
    }

    private Animation getInvalidArtNoOutAnimation() {
        // Setup interpolators
        DecelerateInterpolator decelerationInterpolator = new DecelerateInterpolator(2);

        // Text fade out animation
        Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.general_hidden_text_fade_out);
        fadeOut.setInterpolator(decelerationInterpolator);

        // Collapse animation
        ExpandCollapseAnimation textCollapse = new ExpandCollapseAnimation(mBadInputMessage, mBadInputMessage
                .getHeight(), 1);
        textCollapse.setDuration(200);
        // Mirror of the in animation: the text fades out first, then the view collapses from its
        // current height to 1 px, starting at 200 ms.
        textCollapse.setStartOffset(200);
        textCollapse.setInterpolator(decelerationInterpolator);

        // Set together both animations
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(textCollapse);

        return animationSet;
    }

    private void showArticleNotFound() {
        // The main animations are rebuilt on each show so the height follows the current text and
        // width; the flag prevents a second show while the message is already displayed.
        if (!mShowingArticleNotFoundMessage) {
            setUpNotFoundMessageAnimations();
            mNotFoundMessage.startAnimation(mNotFoundMessageIn);
            mNotFoundMessageMarginTop.startAnimation(mNotFoundMessageMarginTopIn);
            mNotFoundMessageMarginBottom.startAnimation(mNotFoundMessageMarginBottomIn);
            mShowingArticleNotFoundMessage = true;
        }
    }

    private void hideArticleNotFound() {
        // Relies on the Out animations built by the show call that set the flag, so hiding can
        // never run before a show.
        if (mShowingArticleNotFoundMessage) {
            mNotFoundMessage.startAnimation(mNotFoundMessageOut);
            mNotFoundMessageMarginTop.startAnimation(mNotFoundMessageMarginTopOut);
            mNotFoundMessageMarginBottom.startAnimation(mNotFoundMessageMarginBottomOut);
            mShowingArticleNotFoundMessage = false;
        }
    }

    private void setUpNotFoundMessageAnimations() {
        // Get margins
        if (mMarginTop == -1) {
            // Both margins are loaded together, so checking mMarginTop alone is enough.
            mMarginTop = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_top);
            mMarginBottom = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_bottom);
        }

        // Calculate height
        final int padding = getResources().getDimensionPixelSize(R.dimen.order_from_catalogue_error_msg_padding);
        // StaticLayout wraps the message at the view width less the padding on both sides, centred
        // with no extra line spacing, to get its height without drawing it.
        StaticLayout layout = new StaticLayout(mNotFoundMessage.getText(), mNotFoundMessage.getPaint(), mNotFoundMessage
                .getWidth()
                - (padding * 2), Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, true);
        int staticLayoutHeight = layout.getHeight();
        // For example, a 40 px text block with 8 px top and 12 px bottom margins expands the
        // message to 60 px.
        final int selectedFinalHeight = staticLayoutHeight + mMarginTop + mMarginBottom;

        // Main message animations
        // Expand animation
        mNotFoundMessageIn = new ExpandCollapseAnimation(mNotFoundMessage, 0,
                selectedFinalHeight);
        mNotFoundMessageIn.setDuration(200);
        mNotFoundMessageIn.setInterpolator(new DecelerateInterpolator(2));

        // Collapse animation
        mNotFoundMessageOut = new ExpandCollapseAnimation(mNotFoundMessage, selectedFinalHeight,
                0);
        mNotFoundMessageOut.setDuration(200);
        mNotFoundMessageOut.setInterpolator(new DecelerateInterpolator(2));

        // Margins animations (only do them once)
        if (mNotFoundMessageMarginBottomIn == null) {
            setUpErrorMessageMarginAnimations(mMarginTop, mMarginBottom);
        }
    }

    /**
     * Each margin spacer gets an expand from 0 and a collapse to 0, both 200 ms with deceleration,
     * matching the message animations so all three views move together.
     */
    private void setUpErrorMessageMarginAnimations(final int top, final int bottom) {

        // -- Set up all animations --
        // Top animations
        // Expand
        mNotFoundMessageMarginTopIn = new ExpandCollapseAnimation(mNotFoundMessageMarginTop,
                0, top);
        mNotFoundMessageMarginTopIn.setDuration(200);
        mNotFoundMessageMarginTopIn.setInterpolator(new DecelerateInterpolator(2));

        // Collapse
        mNotFoundMessageMarginTopOut = new ExpandCollapseAnimation(mNotFoundMessageMarginTop, top,
                0);
        mNotFoundMessageMarginTopOut.setDuration(200);
        mNotFoundMessageMarginTopOut.setInterpolator(new DecelerateInterpolator(2));

        // Bottom animations
        // Expand
        mNotFoundMessageMarginBottomIn = new ExpandCollapseAnimation(mNotFoundMessageMarginBottom,
                0, bottom);
        mNotFoundMessageMarginBottomIn.setDuration(200);
        mNotFoundMessageMarginBottomIn.setInterpolator(new DecelerateInterpolator(2));

        // Collapse
        mNotFoundMessageMarginBottomOut = new ExpandCollapseAnimation(mNotFoundMessageMarginBottom, bottom,
                0);
        mNotFoundMessageMarginBottomOut.setDuration(200);
        mNotFoundMessageMarginBottomOut.setInterpolator(new DecelerateInterpolator(2));
    }

    private void showCustomLoadingSpinner() {
        // Needs a live view, since getView() is non-null only between onCreateView and
        // onDestroyView. The spinner's drawable must be an AnimationDrawable for the cast and
        // start() to work.
        TextView text = (TextView)getView().findViewById(R.id.order_from_catalogue_textview_find);
        text.setText(Texts.get(mActivity, "catalogue.order.from.find.button.title.searching"));

        ImageView spinner = (ImageView)getView().findViewById(R.id.order_from_catalogue_imageview_spinner);
        spinner.setVisibility(View.VISIBLE);
        AnimationDrawable animation = (AnimationDrawable)spinner.getDrawable();
        animation.start();
    }

    private void hideCustomLoadingSpinner() {
        TextView text = (TextView)getView().findViewById(R.id.order_from_catalogue_textview_find);
        // Called on every resume as well as after failed or empty searches; stopping an
        // AnimationDrawable that is not running has no effect.
        text.setText(Texts.get(mActivity, "catalogue.order.from.find.button.title"));

        ImageView spinner = (ImageView)getView().findViewById(R.id.order_from_catalogue_imageview_spinner);
        AnimationDrawable animation = (AnimationDrawable)spinner.getDrawable();
        animation.stop();
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void trackPageView(final String pageId, final String pageCategory) {
        // Called from onResume with the fixed page id and category, so a page view is tracked each
        // time the screen resumes.
        TealiumPageView trackableScreen = new TealiumPageView();
        trackableScreen.setPageId(pageId);
        trackableScreen.setPageCategory(pageCategory);
        TealiumUtil.trackPageView(trackableScreen);
    }
}
