/*
 * Shows a campaign as a swipeable, zoomable slider of pages with a drawer of featured products.
 * onCreateView reads the arguments, finds the views, builds the animations and then starts an
 * AsyncTask. That task works out the campaign URL, downloads and parses the slide, and fetches
 * product details. When it finishes it sets up the slider and drawer on the main thread. After
 * that, slider callbacks update the page counter, the page-view tracking and the drawer contents,
 * and a single tap toggles fullscreen. Drawer state changes lock slider touch and hide or restore
 * the top bar and price bubbles. Several flags are shared across these paths, most notably
 * mShowingDrawerInThisCampaign, which is set on the background thread and read afterwards on the
 * main thread.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignSlideInitializer;
import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignUrlFetcher;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignPage;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.viewer.model.ProductsPerSlide;
import com.hm.features.inspiration.campaigns.viewer.parsers.CampaignViewerParser;
import com.hm.features.inspiration.campaigns.viewer.view.CampaignViewerItem;
import com.hm.features.inspiration.campaigns.viewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.features.store.products.FetchDAParser;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.CampaignSlidePageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.preview.PreviewUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.sharing.ShareHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.PageHeaderTextView;
import com.hm.widget.drawer.ClickableDrawer;
import com.hm.widget.drawer.ClickableGridDrawer;
import com.hm.widget.slider.AdapterSlider;
import com.hm.widget.slider.SliderListener;
import com.hm.widget.slider.SliderTapListener;
import com.hm.widget.slider.ZoomableSlider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class displays a campaign slide made up of a list of pages, shown in a slider with a
 * drawer of featured products.
 */

public class CampaignViewerFragment extends HMFragment
        implements TealiumPage, ClickableDrawer.DrawerStateChangedListener,
        AdapterSlider.CurrentViewChangedListener,
        SliderListener, SliderTapListener {

    /**
     * Initial slide position, read in onCreateView with 0 as the default when absent.
     */
    public static final String EXTRA_CAMPAIGN_INDEX = "campaign_index";
    /**
     * Argument keys read in onCreateView. The API URL is checked first, then the campaign code,
     * then the link tail key.
     */
    public static final String EXTRA_CAMPAIGN_API_URL = "campaign_api_url";
    public static final String EXTRA_CAMPAIGN_CODE = "campaign_code";
    public static final String EXTRA_SHARE_LINK = "share_link";

    private Context mContext;
    private Animation mOverlayInAnim;
    private Animation mOverlayOutAnim;
    private TranslateAnimation mClosedDrawerAnim;
    private Animation mDrawerFadeInAnimation;
    private Animation mDrawerFadeOutAnimation;

    private View mDetails;
    private PageHeaderTextView mPageHeaderTextView;
    private TextView mCounterTotal;
    private TextView mCounterCurrent;
    private View mTopBar;

    private View mRootView;
    private ClickableGridDrawer mDrawer;

    private ZoomableSlider mSlider;

    private static final int REQUEST_ID_STORAGE_PERMISSION = 1;
    private static final String PAGE_CATEGORY = "INSPIRATION";
    private static final String PAGE_ID = "Featured products";

    /**
     * True only when the drawer article codes are non-empty; bubble codes do not count. Written on
     * the loader's background thread and read by setupDrawer, showBars, fullscreen and
     * onSlideComplete.
     */
    private boolean mShowingDrawerInThisCampaign;

    /**
     * Stays null until onPostExecute receives a parsed slide.
     */
    private CampaignSlide mCampaignSlide;
    private AsyncTask<String, Object, CampaignSlide> mSlideLoaderTask;

    private DrawerAdapter mDrawerAdapter;

    private AnimationSet mDrawerToFullscreenAnim;
    private AnimationSet mDrawerFromFullscreenAnim;
    private Animation mFadeToFullscreenAnimation;
    private Animation mFadeFromFullscreenAnimation;
    private Animation mShowInfoButton;
    private Animation mHideInfoButton;

    /**
     * Position the slider opens at. It comes from mCurrentSlideIndex when the view is recreated in
     * the same fragment instance, otherwise from EXTRA_CAMPAIGN_INDEX.
     */
    private int mInitialSlideIndex;
    private String mCategoryId;
    private String mPageId;
    private String mCampaignName;
    private String mCampaignCode;

    /**
     * Delay in milliseconds before an unconfirmed tap releases the views it blocked. The tasks run
     * on mSliderTapTimer's own thread, and mBlockedViews holds only the views blocked by the
     * latest tap.
     */
    private int mSliderBlockingInputDuration;
    private TimerTask mSliderTapTask;
    private Timer mSliderTapTimer;
    private ArrayList<View> mBlockedViews;

    private String mShareLink;
    private ShareHandler mShareHandler;

    private AnimationSet mDrawerShowAnim;
    private AnimationSet mDrawerHideAnim;
    private AnimationSet mDrawerInstantHideAnim;

    private ArrayList<CampaignPage> mPages;

    /**
     * Toggled by onTap: true after fullscreen(), false after showBars().
     */
    private boolean mFullscreenMode;

    /**
     * -1 means no slide has been recorded yet. onSlideComplete compares the two indexes so that
     * tracking and drawer refresh happen once per distinct slide change.
     */
    private int mPreviousSlideIndex = -1;
    private int mCurrentSlideIndex = -1;

    /**
     * Runs network work off the main thread and keeps the task in mSlideLoaderTask so
     * onDestroyView can cancel it. doInBackground reads only params[0]; the campaign code comes
     * from the captured final parameter.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadSlide(final String campaignApiUrl, final String campaignCode) {
        //noinspection deprecation

        mSlideLoaderTask = new AsyncTask<String, Object, CampaignSlide>() {

            @Override
            protected CampaignSlide doInBackground(String... params) {

                // A null URL means the fragment was opened by code, so the URL is looked up in a
                // freshly downloaded campaign list.
                String campaignPageUrl = params[0];

                if (campaignPageUrl == null) {
                    if (campaignCode != null && !campaignCode.isEmpty()) {
                        CampaignUrlFetcher campaignUrlFetcher = new CampaignUrlFetcher(mContext);
                        if (campaignUrlFetcher.downloadCampaigns()) {
                            campaignPageUrl = campaignUrlFetcher.getApiUrlForCampaignWithId(
                                    campaignCode);
                            // The list downloaded but has no entry for this code. The fragment
                            // closes without a popup, posted to the main thread because the views
                            // belong to it.
                            if (campaignPageUrl == null) {
                                mRootView.post(() -> closeFragment());
                                return null;
                            }
                        } else {
                            // The popup and the close are posted to the main thread, which owns
                            // the views. The fragment is closed after the popup because nothing
                            // can be loaded without the campaign list.
                            mRootView.post(() -> {
                                ErrorDialog.showNoConnectionToServerPopup(getActivity());
                                closeFragment();
                            });
                            return null;
                        }
                    } else {
                        // Neither a URL nor a non-empty code was given, so nothing can be loaded.
                        mRootView.post(() -> closeFragment());
                        return null;
                    }
                }

                // onDestroyView may have cancelled the task while the lookup ran. Returning here
                // skips the slide request.
                if (isCancelled()) {
                    return null;
                }
                String slideUrl = campaignPageUrl;
                CampaignViewerParser campaignViewerParser = new CampaignViewerParser(
                        ScreenUtils.useLargeImages(mContext), mContext);

                // The URL is used without its own scheme, because PreviewUtils prepends one for
                // the current context.
                slideUrl = PreviewUtils.getScheme(mContext) + slideUrl;

                // Only status 1 counts as success. Any other status yields null, and onPostExecute
                // then sets up nothing.
                if (new HmRequest.Builder(mContext).get().url(slideUrl)
                        .parser(campaignViewerParser).create().execute().getStatus() == 1) {
                    CampaignSlide slide = campaignViewerParser.getSlide();
                    if (slide == null) {
                        return null;
                    }
                    // Written on the background thread and read later on the main thread by
                    // setupDrawer and logPageView, which run only after onPostExecute.
                    mCategoryId = slide.getCategoryId();
                    mPageId = slide.getPageId();
                    List<CampaignArticle> products = campaignViewerParser.getProducts();

                    if (isCancelled()) {
                        return null;
                    }
                    // Besides building the code string, this call sets
                    // mShowingDrawerInThisCampaign.
                    String allCampaignProductsAsString = getAllCampaignProductsAsString(products,
                            slide);
                    // An empty string means neither drawer articles nor bubbles exist, so the
                    // product request is skipped and the parsed slide is returned as it is.
                    if (allCampaignProductsAsString != null &&
                            !"".equals(allCampaignProductsAsString)) {
                        FetchDAParser fetchDAParser = new FetchDAParser(mContext);
                        if (new HmRequest.Builder(mContext).get().service(
                                WebService.Service.PRODUCTS_FETCH_DA).serviceArguments(
                                allCampaignProductsAsString, true).parser(fetchDAParser).create()
                                .execute().getStatus() == 1) {
                            // Merges the fetched product details into the slide, using the
                            // parser's article list for the non-per-slide case.
                            CampaignSlideInitializer.applyProductsOnCampaignSlide(slide,
                                    fetchDAParser.getProducts(), products);
                        } else {
                            // A failed product request discards the whole slide, not just the
                            // product data.
                            return null;
                        }
                    }
                    return slide;
                } else {
                    return null;
                }
            }

            /**
             * Collects the article codes of the drawer products and of all bubbles into one
             * parameter string for the product details service.
             */
            private String getAllCampaignProductsAsString(List<CampaignArticle> articleList,
                    CampaignSlide slide) {
                List<String> productCodes = new ArrayList<>();
                StringBuilder allCampaignProductsBuilder = new StringBuilder();
                // With PER_SLIDE each page's own articles feed the drawer; otherwise the parser's
                // slide-wide list does. For example, pages with 2 and 3 articles give 5 codes and
                // a visible drawer.
                if (slide.getProductsPerSlide() == ProductsPerSlide.PER_SLIDE) {
                    for (CampaignPage page : slide.getCampaignPages()) {
                        List<CampaignArticle> articles = page.getArticles();

                        for (CampaignArticle article : articles) {
                            productCodes.add(article.getArticleCode());
                        }
                    }
                }
                else {
                    for (CampaignArticle article : articleList) {
                        productCodes.add(article.getArticleCode());
                    }
                }

                // Computed before bubble codes are appended. A campaign with no articles but 4
                // bubbles gets false here while the string still carries 4 codes.
                mShowingDrawerInThisCampaign = productCodes.size() != 0;

                for (CampaignPage page : slide.getCampaignPages()) {
                    for (CampaignViewerBubble bubble : page.getBubbles()) {
                        productCodes.add(bubble.getArticleCode());
                    }
                }
                // Codes are passed in the order added, with no removal of duplicates, so an
                // article that also sits in a bubble appears twice.
                return FetchDAParser.parameterListToString(productCodes);
            }

            @Override
            protected void onPostExecute(CampaignSlide o) {
                // A null result leaves mSlider null and the drawer GONE, which the null checks in
                // onStart, onStop and onResume tolerate.
                mCampaignSlide = o;

                if (mCampaignSlide != null) {
                    // Must run before setupDrawer, which reads mPages and the slider position that
                    // setupSlider assigns.
                    onSlideLoaded();

                    setupDrawer(
                            mCampaignSlide.getDrawerTitle(),
                            mCampaignSlide.getNoItemsMessage()
                    );
                }
            }

            // Called instead of onPostExecute once the task is cancelled, so a cancelled load
            // never touches the views.
            @Override
            protected void onCancelled(CampaignSlide o) {
                super.onCancelled(o);
            }
        };
        // Both values are passed, but the background code reads only the first; the code arrives
        // through the closure.
        mSlideLoaderTask.execute(campaignApiUrl, campaignCode);
    }

    /**
     * Ends the fragment with RESULT_CANCELED through the host, which is cast to MainActivity. The
     * same warning is logged whatever the reason for closing.
     */
    private void closeFragment() {
        DebugUtils.warn("CampaignViewerFragment.onCreate: Fragment called without sufficient " +
                "extras.");
        ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling with interruption stops a load whose views are gone, and clearing the field
        // lets a new view start fresh.
        if (mSlideLoaderTask != null) {
            mSlideLoaderTask.cancel(true);
            mSlideLoaderTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the application context for the parsers, fetchers and adapters that outlive a
        // single view.
        mContext = mActivity.getApplicationContext();

        mRootView = inflater.inflate(R.layout.campaign_viewer, container, false);
        LegalUtil.showOrHideLegalDisclaimer(mContext, mRootView, R.id.legal_disclaimer);
        String campaignPageUrl = null;
        String campaignId = null;
        mTopBar = mRootView.findViewById(R.id.campaign_viewer_layout_top_bar);
        mDrawer = (ClickableGridDrawer) mRootView.findViewById(
                R.id.campaign_viewer_clickable_drawer);
        mDrawer.setIcon(R.drawable.campaigns_featured_arrow, true);
        mDrawer.setDrawerStateChangedListener(this);

        // The drawer stays hidden and inert until setupDrawer learns that the campaign has drawer
        // products.
        mDrawer.setHandleClickable(false);
        mDrawer.setVisibility(View.GONE);

        mPageHeaderTextView = (PageHeaderTextView) mRootView.findViewById(
                R.id.campaign_viewer_textview_header);
        mCounterCurrent = (TextView) mRootView.findViewById(
                R.id.campaign_viewer_textview_page_number_current);
        mCounterTotal = (TextView) mRootView.findViewById(
                R.id.campaign_viewer_textview_page_number_total);

        mDetails = mRootView.findViewById(R.id.campaign_viewer_details_overlay);

        Bundle arguments = getArguments();
        // Only the first key present is used. Without any of the three keys the fragment is
        // closed.
        if (arguments.containsKey(EXTRA_CAMPAIGN_API_URL)) {
            campaignPageUrl = arguments.getString(EXTRA_CAMPAIGN_API_URL);
        } else if (arguments.containsKey(EXTRA_CAMPAIGN_CODE)) {
            campaignId = arguments.getString(EXTRA_CAMPAIGN_CODE);
            mCampaignCode = campaignId;
        } else if (arguments.containsKey("extra_link_tail")) {
            // A deep-link tail is looked up like a campaign code, but mCampaignCode is set only
            // for EXTRA_CAMPAIGN_CODE.
            campaignId = arguments.getString("extra_link_tail");
        } else {
            closeFragment();
        }

        mShareLink = arguments.getString(EXTRA_SHARE_LINK);

        // mCurrentSlideIndex survives view recreation in the same instance, so a returning user
        // sees the slide they left.
        if (mCurrentSlideIndex != -1) {
            mInitialSlideIndex = mCurrentSlideIndex;
        } else {
            mInitialSlideIndex = arguments.getInt(EXTRA_CAMPAIGN_INDEX, 0);
        }

        // Must follow the findViewById calls, because the animation listeners and
        // getClosedDrawerAnim use mTopBar, mDetails and mDrawer.
        setupAnimations();

        // A new Timer is made for each created view and serves every unconfirmed-tap task of that
        // view.
        mSliderTapTimer = new Timer();
        mSliderBlockingInputDuration = getResources().getInteger(
                R.integer.slider_input_blocking_duration);
        mBlockedViews = new ArrayList<>();

        // Started last so that every view and animation used by onPostExecute already exists.
        loadSlide(campaignPageUrl, campaignId);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override public void onStart() {
        super.onStart();
        if (mSlider != null) {
            mSlider.onStart();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Raises the main thread's priority while the fragment is resumed; onPause sets it back to
        // normal.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Clears any leftover pressed highlight on the drawer. Items are re-enabled only when the
        // adapter exists, that is, when the drawer was set up.
        mDrawer.resetPressedStates();
        if (mDrawerAdapter != null) {
            mDrawerAdapter.enableItems();
        }
    }

    @Override public void onPause() {
        super.onPause();
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    }

    @Override public void onStop() {
        super.onStop();
        if (mSlider != null) {
            mSlider.onStop();
        }
    }

    private void onSlideLoaded() {
        setupSlider();
        // The total goes in a separate view, and updateCounter writes the current part. At
        // position 2 of 8 pages the two views read "3 / " and "8".
        mCounterTotal.setText(Integer.toString(mSlider.getNumberOfViews()));
        updateCounter();
    }

    private void setupSlider() {
        mSlider = (ZoomableSlider) mRootView.findViewById(R.id.campaign_viewer_slider_slider);

        mCampaignName = mCampaignSlide.getName();
        mPageHeaderTextView.setText(mCampaignName);
        mPages = mCampaignSlide.getCampaignPages();
        mSlider.setAdapter(new CampaignViewerAdapter(mContext, mPages));
        mSlider.setCurrentViewChangedListener(this);
        mSlider.addSliderListener(this);
        mSlider.addSliderTapListener(this);

        // The start position is set before init so the slider builds around it.
        mSlider.setPosition(mInitialSlideIndex);
        mSlider.init();

        // Tracks the first visible slide. Later slides are tracked from onSlideComplete.
        logPageView();
    }

    private void setupAnimations() {
        mFadeToFullscreenAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.viewer_fullscreen_fade_out);
        // A factor of 2 makes the deceleration stronger than the default curve. Every animation
        // here uses the same interpolator.
        mFadeToFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2));
        mFadeToFullscreenAnimation
                .setAnimationListener(new ReducedAnimationListener() {
                    @Override public void onAnimationEnd(Animation animation) {
                        // Set to INVISIBLE once the fade-out ends, so the bar stays hidden after
                        // the animation is cleared. showTopBar sets it VISIBLE before fading in.
                        mTopBar.setVisibility(View.INVISIBLE);
                        mTopBar.clearAnimation();
                    }
                });
        mFadeFromFullscreenAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFadeFromFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2));
        mDrawerFadeInAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mDrawerFadeInAnimation.setInterpolator(new DecelerateInterpolator(2));
        mDrawerFadeOutAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mDrawerFadeOutAnimation.setInterpolator(new DecelerateInterpolator(2));
        mHideInfoButton = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mHideInfoButton.setInterpolator(new DecelerateInterpolator(2));
        mShowInfoButton = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mShowInfoButton.setInterpolator(new DecelerateInterpolator(2));
        mOverlayInAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_in);
        mOverlayInAnim.setInterpolator(new DecelerateInterpolator(2));
        mOverlayOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_out);
        mOverlayOutAnim.setInterpolator(new DecelerateInterpolator(2));
        // Ending the overlay hides the details and their content and gives touch back to the
        // slider and drawer handle.
        mOverlayOutAnim.setAnimationListener(new ReducedAnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                mDetails.setVisibility(View.GONE);
                getView().findViewById(R.id.campaign_viewer_details_scrollview_content).setVisibility(View.GONE);
                mSlider.setTouchEnabled(true);
                mDrawer.setHandleClickable(true);
            }
        });

        // One closed-position translation is shared by all four drawer sets, so each one moves the
        // drawer to the same place.
        mClosedDrawerAnim = mDrawer.getClosedDrawerAnim();
        ReducedAnimationListener drawerAnimListener = new ReducedAnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                mDrawer.clearAnimation();
                // The listener is shared by two sets and tells them apart by identity. Only the
                // to-fullscreen set leaves the drawer invisible.
                if (animation.equals(mDrawerToFullscreenAnim)) {
                    mDrawer.setVisibility(View.INVISIBLE);
                }
            }
        };
        mDrawerFromFullscreenAnim = new AnimationSet(false);
        mDrawerFromFullscreenAnim.addAnimation(mClosedDrawerAnim);
        mDrawerFromFullscreenAnim.addAnimation(mDrawerFadeInAnimation);
        mDrawerFromFullscreenAnim.setAnimationListener(drawerAnimListener);

        mDrawerToFullscreenAnim = new AnimationSet(false);
        mDrawerToFullscreenAnim.addAnimation(mClosedDrawerAnim);
        mDrawerToFullscreenAnim.addAnimation(mDrawerFadeOutAnimation);
        mDrawerToFullscreenAnim.setAnimationListener(drawerAnimListener);

        Animation drawerShowFadeAnim = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        drawerShowFadeAnim.setInterpolator(new DecelerateInterpolator(2));
        Animation drawerHideFadeAnim = AnimationUtils
                .loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        drawerHideFadeAnim.setInterpolator(new DecelerateInterpolator(2));

        mDrawerShowAnim = new AnimationSet(false);
        mDrawerShowAnim.addAnimation(mClosedDrawerAnim);
        mDrawerShowAnim.addAnimation(drawerShowFadeAnim);
        // Keeps the drawer at the final shown state after the animation ends.
        mDrawerShowAnim.setFillAfter(true);

        ReducedAnimationListener drawerHideListener = new ReducedAnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                mDrawer.setVisibility(View.INVISIBLE);
            }
        };
        mDrawerHideAnim = new AnimationSet(false);
        mDrawerHideAnim.addAnimation(mClosedDrawerAnim);
        mDrawerHideAnim.addAnimation(drawerHideFadeAnim);
        mDrawerHideAnim.setAnimationListener(drawerHideListener);

        mDrawerInstantHideAnim = new AnimationSet(false);
        mDrawerInstantHideAnim.addAnimation(mClosedDrawerAnim);
        mDrawerInstantHideAnim.addAnimation(drawerHideFadeAnim);
        // A duration of 0 applies the hidden state at once. The shared listener still ends with
        // the drawer INVISIBLE. The fade instance is shared with mDrawerHideAnim.
        mDrawerInstantHideAnim.setDuration(0);
        mDrawerInstantHideAnim.setAnimationListener(drawerHideListener);
    }

    private void updateCounter() {
        mCounterCurrent.setText(Integer.toString(mSlider.getCurrentPosition() + 1) + " "
                + getResources().getString(R.string.general_slash) + " ");
    }

    private void hideTopBar() {
        mTopBar.startAnimation(mFadeToFullscreenAnimation);
    }

    private void showTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.startAnimation(mFadeFromFullscreenAnimation);
    }

    private void setupDrawer(String drawerTitle, String noitemsMessage) {
        // Without drawer products the drawer stays GONE and mDrawerAdapter stays null.
        if (!mShowingDrawerInThisCampaign) {
            return;
        }
        mDrawer.setText(drawerTitle);
        mDrawer.setNoContentMessage(noitemsMessage);
        mDrawer.setVisibility(View.VISIBLE);
        mDrawerAdapter = new DrawerAdapter(mContext);
        if (mPages != null && mPages.size() > 0) {
            mDrawerAdapter.setCampaignInfo(mCategoryId);
            mDrawerAdapter.setProductCampaignId(mPageId);
        }
        List<CampaignDrawerItemViewModel> viewmodels = null;
        try {
            // With an empty mPages, get throws, and null view models reach addArticles.
            viewmodels = mPages.get(mSlider.getCurrentPosition())
                    .getCampaignDrawerItemViewModels();
        }
        catch (Exception e) {
            // no view models for the current page; the drawer starts empty
        }

        mDrawerAdapter.addArticles(viewmodels);
        mDrawer.setAdapter(mDrawerAdapter);
        // The handle becomes clickable only after the adapter is filled and attached.
        mDrawerAdapter.enableItems();
        mDrawer.setHandleClickable(true);
        mDrawer.setContentLayoutAnimation(AnimationUtils
                .loadLayoutAnimation(mContext, R.anim.list_layout_controller));
    }

    /**
     * Called with the index of the view the slider is moving to.
     */
    @Override
    public void currentViewChanged(int index) {
        // Records where the slider is heading. onSlideComplete compares this with
        // mPreviousSlideIndex once the slide settles.
        mCurrentSlideIndex = index;
        updateCounter();
    }

    @Override public void onUnconfirmedTap(View view, int position) {
        // Blocks the drawer handle at once, so a tap that becomes a double tap cannot also open
        // the drawer.
        disableClickableViewsForSliderTap();

        // A first tap may turn out to be a double tap. The drawer handle stays blocked for the
        // blocking duration unless onTap confirms the tap sooner. The task runs on the Timer's own
        // thread and hands the re-enabling to the main thread, which owns the views.
        mSliderTapTask = new TimerTask() {
            @Override public void run() {
                mDrawer.post(() -> enableClickableViewsAfterSliderTap());
            }
        };
        mSliderTapTimer.schedule(mSliderTapTask, mSliderBlockingInputDuration);
    }

    @Override public void onDoubleTap(View view, int position, MotionEvent event) {
    }

    @Override public void onTap(View view, int position) {
        // A confirmed single tap cancels the pending release and unblocks at once, then toggles
        // between fullscreen and bars.
        mSliderTapTask.cancel();
        enableClickableViewsAfterSliderTap();

        if (mFullscreenMode) {
            showBars();
        } else {
            fullscreen();
        }
    }

    protected void disableClickableViewsForSliderTap() {
        // Only the views blocked by this tap are remembered. A handle that is already unclickable,
        // as in fullscreen, is not added and so is not re-enabled later.
        mBlockedViews.clear();
        if (mDrawer.isHandleClickable()) {
            mBlockedViews.add(mDrawer);
            mDrawer.setHandleClickable(false);
        }
    }

    protected void enableClickableViewsAfterSliderTap() {
        for (View v : mBlockedViews) {
            // The drawer is unblocked through its handle rather than through View clickability,
            // matching how it was blocked.
            if (v == mDrawer) {
                mDrawer.setHandleClickable(true);
            } else {
                v.setClickable(true);
            }
        }
    }

    private void showBars() {
        mFullscreenMode = false;
        showTopBar();
        if (mShowingDrawerInThisCampaign) {
            // The set fades the drawer in from its closed position, and its listener clears the
            // animation at the end.
            mDrawer.startAnimation(mDrawerFromFullscreenAnim);
            mDrawer.setVisibility(View.VISIBLE);
            mDrawer.setHandleClickable(true);
        }
        showBubbles();
    }

    private void fullscreen() {
        mFullscreenMode = true;
        hideTopBar();
        if (mShowingDrawerInThisCampaign) {
            // The drawer becomes INVISIBLE only when this animation ends, through the shared
            // listener.
            mDrawer.startAnimation(mDrawerToFullscreenAnim);
            mDrawer.setHandleClickable(false);
        }
        hideBubbles();
    }

    @Override
    public void onSlideReleased(View view) {
    }

    @Override
    protected boolean handleBack() {
        // Back closes an open drawer first and leaves the fragment only when the drawer is not
        // open.
        if (mDrawer.isOpen()) {
            mDrawer.closeDrawer();
            return true;
        }
        else {
            return super.handleBack();
        }
    }

    @Override
    public void onSlideStart() {
        // The handle is disabled for the whole swipe and restored in onSlideComplete.
        mDrawer.setHandleEnabled(false);
    }

    @Override
    public void onSlideComplete(View view) {
        // Settling on a new slide, for example moving from index 2 to 3, tracks slide 4 and
        // reloads the drawer. Settling back on the same index does neither.
        if (mCurrentSlideIndex != mPreviousSlideIndex) {
            mPreviousSlideIndex = mCurrentSlideIndex;
            logPageView();
            if (mShowingDrawerInThisCampaign) {
                updateFeaturedProducts();
            }
        }
        mDrawer.setHandleEnabled(true);
    }

    private void logPageView() {
        // Tracks a 1-based slide number, with the page and category ids taken from the parsed
        // slide.
        trackPageView(mPageId, mCategoryId, mSlider.getCurrentPosition() + 1);
    }

    private void updateFeaturedProducts() {
        // The drawer is cleared first, so a page without view models leaves it empty.
        // notifyDataSetChanged runs in both cases.
        mDrawerAdapter.clear();
        List<CampaignDrawerItemViewModel> viewModelList = mPages
                .get(mSlider.getCurrentPosition())
                .getCampaignDrawerItemViewModels();
        int drawerSize = viewModelList == null ? 0 : viewModelList.size();
        if (drawerSize > 0) {
            mDrawerAdapter.addArticles(viewModelList);
            mDrawer.setAdapter(mDrawerAdapter);
        }
        mDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void drawerStateChanged(int oldState, int newState) {
        // Starting to open from closed locks slider touch. Open hides the bars and bubbles.
        // Returning to closed restores them.
        if (oldState == ClickableDrawer.STATE_DRAWER_CLOSED
                && newState == ClickableDrawer.STATE_DRAWER_ANIMATING) {
            mSlider.setTouchEnabled(false);
        } else if (newState == ClickableDrawer.STATE_DRAWER_OPEN) {
            hideTopBar();
            hideBubbles();
        } else if (newState == ClickableDrawer.STATE_DRAWER_CLOSED) {
            // Drops any drawer animation left over before the bars and bubbles return.
            mDrawer.setAnimation(null);
            showTopBar();
            mSlider.setTouchEnabled(true);
            showBubbles();
        }
    }

    private void hideBubbles() {
        // Every attached slider child is cast to CampaignViewerItem. Only children that exist now
        // are changed, so pages created later keep their own bubble state.
        for (int index = 0, limit = mSlider.getChildCount(); index < limit; index++) {
            ((CampaignViewerItem) mSlider.getChildAt(index)).setUnZoomedPriceBubbleVisibility(false);
        }
    }

    private void showBubbles() {
        for (int index = 0, limit = mSlider.getChildCount(); index < limit; index++) {
            ((CampaignViewerItem) mSlider.getChildAt(index)).setUnZoomedPriceBubbleVisibility(true);
        }
    }

    /**
     * The id passed as campaignId becomes the page category. logPageView passes the slide's
     * category id here.
     */
    public void trackPageView(String pageId, String campaignId, int slideIndex) {
        CampaignSlidePageView campaignSlidePageView = new CampaignSlidePageView();
        campaignSlidePageView.setPageId(pageId);
        campaignSlidePageView.setPageCategory(campaignId);
        campaignSlidePageView.setSlideIndex(slideIndex);
        TealiumUtil.trackPageView(campaignSlidePageView);
    }
}
