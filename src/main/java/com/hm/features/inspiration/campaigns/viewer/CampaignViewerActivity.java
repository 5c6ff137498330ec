/*
 * Shows a campaign's pages full screen in a swipeable, zoomable slider, with a top bar, a page
 * counter, an info overlay, a share button and a drawer of featured articles for the current page.
 * A single tap switches between full screen and the normal view, and a double tap zooms the tapped
 * page. The flags mFullscreenMode, mShowingDetails, mShowingDrawer and mInfoButtonHidden are
 * shared by every transition and decide which controls reappear, so each change of state must keep
 * them in step. Page changes arrive through slider callbacks: currentViewChanged refreshes the
 * info button and counter, and onSlideComplete logs a page view and refills the drawer. An
 * unconfirmed tap blocks the clickable controls for a configured time on a Timer, and a confirmed
 * tap or double tap unblocks them at once.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.inspiration.campaigns.CampaignArticle;
import com.hm.features.inspiration.campaigns.CampaignPage;
import com.hm.metrics.Metrics;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ViewHandler;
import com.hm.widget.PageHeaderTextView;
import com.hm.widget.drawer.ClickableDrawer;
import com.hm.widget.drawer.ClickableGridDrawer;
import com.hm.widget.slider.AdapterSlider;
import com.hm.widget.slider.SliderListener;
import com.hm.widget.slider.SliderTapListener;
import com.hm.widget.slider.ZoomableSlider;
import com.hm.widget.zoomview.ZoomImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity responsible for displaying an image in fullscreen mode where details of the image are shown as an overlay to the image.
 */
public class CampaignViewerActivity extends HMActivity implements AdapterSlider.CurrentViewChangedListener, SliderListener, SliderTapListener, ClickableDrawer.DrawerStateChangedListener {

    /**
     * Keys of the intent extras read in onCreate; EXTRA_PAGES must hold an array whose elements
     * are all CampaignPage, and EXTRA_START_POSITION is both the slider's first position and the
     * second number in logged events.
     */
    public static final String EXTRA_CAMPAIGN_NAME = "campaign_name";
    public static final String EXTRA_CATEGORY_NAME = "category_name";
    public static final String EXTRA_PAGES = "pages";
    public static final String EXTRA_START_POSITION = "start_position";
    public static final String EXTRA_CAMPAIGN_CODE = "campaign_code";
    public static final String EXTRA_SHARE_LINK = "share_link";

    /**
     * Indexed by slider position, so every lookup uses mSlider.getCurrentPosition() or
     * mNewCurrent.
     */
    private CampaignPage[] mPages;

    private ZoomableSlider mSlider;
    private ClickableGridDrawer mDrawer;

    private DrawerAdapter mDrawerAdapter;

    private TextView mCounterCurrent;
    private TextView mCounterTotal;

    private ImageView mInfoButton;
    private ImageView mShareButton;
    /**
     * Starts true so that the first checkInfo call in onCreate animates the button in when the
     * first page has text.
     */
    private boolean mInfoButtonHidden = true;

    /**
     * True while the text overlay is open; the info button and the back key use it to decide
     * between opening and closing.
     */
    private boolean mShowingDetails;

    /**
     * Whether the current page has articles; the transitions show, hide or enable the drawer only
     * when this is true.
     */
    private boolean mShowingDrawer;

    /**
     * Toggled by a confirmed tap; while true, checkInfo and updateFeaturedProducts change only
     * flags and leave the views for showBars to restore.
     */
    private boolean mFullscreenMode;

    /**
     * Taken from the drawer and added as a child to every drawer AnimationSet, so all of them
     * share this one instance.
     */
    private TranslateAnimation mClosedDrawerAnim;

    private Animation mFadeToFullscreenAnimation;
    private Animation mFadeFromFullscreenAnimation;
    private Animation mDrawerFadeInAnimation;
    private Animation mDrawerFadeOutAnimation;
    private Animation mHideInfoButton;
    private Animation mShowInfoButton;
    private Animation mOverlayInAnim;
    private Animation mOverlayOutAnim;

    private AnimationSet mDrawerToFullscreenAnim;
    private AnimationSet mDrawerFromFullscreenAnim;
    private AnimationSet mDrawerShowAnim;
    private AnimationSet mDrawerHideAnim;
    private AnimationSet mDrawerInstantHideAnim;

    private View mTopBar;

    private String mCategoryName;
    private int mCategoryPos;
    private String mCampaignName;
    private String mCampaignCode;
    private String mShareLink;

    private View mDetails;

    /**
     * mNewCurrent is set by currentViewChanged and mOldCurrent by onSlideComplete; -1 means no
     * page change has been reported yet.
     */
    private int mOldCurrent = -1;
    private int mNewCurrent = -1;

    private ViewHandler mViewHandler;

    private Context mContext;

    /**
     * The last scheduled unblocking task; a confirmed tap or double tap cancels it and unblocks at
     * once.
     */
    private TimerTask mSliderTapTask;
    private Timer mSliderTapTimer;
    /**
     * Read from resources and passed to Timer.schedule, so it is in milliseconds.
     */
    private int mSliderBlockingInputDuration;

    /**
     * Only the controls that the last unconfirmed tap actually disabled, so re-enabling leaves
     * controls that were already off untouched.
     */
    private ArrayList<View> mBlockedViews;

    /**
     * A constructor to create a new CampaignViewerActivity object.
     */
    public CampaignViewerActivity() {
        super(-1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the drawer must be found before setupAnimations reads its closed
        // animation, setupAnimations must run before the instant-hide set is started, and the
        // slider must be set up before its position and count are read.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campaign_viewer);
        mContext = getApplicationContext();
        mViewHandler = new ViewHandler();

        mTopBar = findViewById(R.id.campaign_viewer_layout_top_bar);

        mInfoButton = (ImageView) findViewById(R.id.campaign_viewer_imageview_details_button);
        mShareButton = (ImageView) findViewById(R.id.campaign_viewer_imageview_share_button);

        mDrawer = (ClickableGridDrawer) findViewById(R.id.campaign_viewer_clickable_drawer);
        mDrawer.setDrawerStateChangedListener(this);
        mDrawer.setIcon(R.drawable.campaigns_featured_arrow, true);
        mDrawer.setText(Texts.get(mContext, "campaigns.featured.products.drawer.title"));

        Intent intent = getIntent();

        mCategoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME);
        mCategoryPos = intent.getIntExtra(EXTRA_START_POSITION, 0);
        mCampaignName = intent.getStringExtra(EXTRA_CAMPAIGN_NAME);
        mShareLink = intent.getStringExtra(EXTRA_SHARE_LINK);
        mCampaignCode = intent.getStringExtra(EXTRA_CAMPAIGN_CODE);

        PageHeaderTextView header = (PageHeaderTextView) findViewById(R.id.campaign_viewer_textview_header);
        header.setText(mCampaignName, mCategoryName);

        // The extra comes back as a plain Object array and each element is cast into a typed
        // array; an absent extra makes pages null and pages.length throws, and any element that is
        // not a CampaignPage throws ClassCastException.
        Object[] pages = (Object[]) intent.getSerializableExtra(EXTRA_PAGES);
        mPages = new CampaignPage[pages.length];
        for (int i = 0; i < pages.length; i++) {
            mPages[i] = (CampaignPage) pages[i];
        }

        mSlider = (ZoomableSlider) findViewById(R.id.campaign_viewer_slider_slider);
        // Needs mPages and mCategoryPos, which are set above.
        setupSlider();

        setupAnimations();

        mDrawerAdapter = new DrawerAdapter(mContext);

        if (mPages != null && mPages.length > 0) {
            // The campaign type and id come from the first page only.
            mDrawerAdapter.setCampaignInfo(mPages[0].getCampaignType(), mPages[0].getCampaignId());
        }

        ArrayList<CampaignArticle> articles = null;
        // Any exception, such as a start position beyond the pages, leaves articles null, so the
        // drawer is hidden below instead of the activity failing.
        try {
            articles = mPages[mSlider.getCurrentPosition()].getArticles();
        } catch (Exception e) {
        }

        if (articles != null && articles.size() != 0) {
            mShowingDrawer = true;
            mDrawerAdapter.addArticles(articles);
            mDrawer.setAdapter(mDrawerAdapter);
        } else {
            mShowingDrawer = false;
            mDrawer.enableHandle(false);
            // The zero-duration set hides the drawer at once, and its listener marks it INVISIBLE.
            mDrawer.startAnimation(mDrawerInstantHideAnim);
            mDrawer.hide();
        }

        mDrawer.setContentLayoutAnimation(AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_layout_controller));

        mCounterCurrent = (TextView) findViewById(R.id.campaign_viewer_textview_page_number_current);
        mCounterTotal = (TextView) findViewById(R.id.campaign_viewer_textview_page_number_total);
        // The total comes from the slider's view count and is set once; only the current number
        // changes later.
        mCounterTotal.setText(Integer.toString(mSlider.getNumberOfViews()));
        updateCounter();

        mDetails = findViewById(R.id.campaign_viewer_details_overlay);

        mInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowingDetails) {
                    hideDetails();
                } else {
                    showDetails();
                }
            }
        });
        // Stays unclickable until checkInfo finds text on the current page.
        mInfoButton.setClickable(false);

        // When the locale country is "cn", the share button is removed, and every transition below
        // repeats this check so that the button is never animated or made clickable.
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.setOnClickListener(new ShareButtonListener());
        } else {
            mShareButton.setVisibility(View.GONE);
        }

        mSliderTapTimer = new Timer();
        // Timer.schedule runs its tasks on the Timer's own background thread, not on the UI
        // thread.
        mSliderBlockingInputDuration = getResources().getInteger(R.integer.slider_input_blocking_duration);
        mBlockedViews = new ArrayList<View>();

        // Because mInfoButtonHidden starts true, this reveals the info button only when the start
        // page has text.
        checkInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raises the UI thread's priority while the activity is in front; onPause sets it back to
        // normal.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Clears pressed states left on the drawer and re-enables its items each time the activity
        // resumes, which also happens through reload.
        mDrawer.resetPressedStates();
        if (mDrawerAdapter != null) {
            mDrawerAdapter.enableItems();
        }
        // Logs a page view on every resume as well as on each page change in onSlideComplete.
        logPageView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The slider is stopped and restarted in step with the activity's onStop and onRestart.
        if (mSlider != null) {
            mSlider.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSlider != null) {
            mSlider.onStart();
        }
    }

    /**
     * Prepares the slider.
     */
    private void setupSlider() {
        // The screen size is passed to the adapter along with the pages.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        mSlider.setAdapter(new CampaignViewerAdapter(getApplicationContext(), mPages, width, height));
        mSlider.setCurrentViewChangedListener(this);
        mSlider.addSliderListener(this);
        mSlider.addSliderTapListener(this);
        // The start position is set before init so that the slider opens on the requested page.
        mSlider.setPosition(mCategoryPos);
        mSlider.init();
    }

    /**
     * Prepares the animations used in all transitions.
     */
    private void setupAnimations() {
        // This fade-out is shared by the top bar and the share button, and its end listener always
        // hides the top bar and clears its animation, whichever view ran it; the fade-in paths set
        // the top bar VISIBLE again themselves.
        mFadeToFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mFadeToFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2));
        mFadeToFullscreenAnimation.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mTopBar.setVisibility(View.INVISIBLE);
                mTopBar.setAnimation(null);
            }
        });

        mFadeFromFullscreenAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mFadeFromFullscreenAnimation.setInterpolator(new DecelerateInterpolator(2));

        mDrawerFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mDrawerFadeInAnimation.setInterpolator(new DecelerateInterpolator(2));

        mDrawerFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mDrawerFadeOutAnimation.setInterpolator(new DecelerateInterpolator(2));

        mHideInfoButton = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        mHideInfoButton.setInterpolator(new DecelerateInterpolator(2));

        mShowInfoButton = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        mShowInfoButton.setInterpolator(new DecelerateInterpolator(2));

        // The close icon appears only once the overlay has fully slid in.
        mOverlayInAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_in);
        mOverlayInAnim.setInterpolator(new DecelerateInterpolator(2));
        mOverlayInAnim.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoButton.setImageResource(R.drawable.shop_item_details_button_info_close);
            }
        });

        // Slider touch and the drawer handle come back only when this animation ends, so the
        // slider cannot be swiped while the overlay is still leaving.
        mOverlayOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.shop_item_details_overlay_out);
        mOverlayOutAnim.setInterpolator(new DecelerateInterpolator(2));
        mOverlayOutAnim.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoButton.setImageResource(R.drawable.shop_item_details_button_info);
                mDetails.setVisibility(View.GONE);
                findViewById(R.id.campaign_viewer_details_scrollview_content).setVisibility(View.GONE);
                mSlider.setTouchEnabled(true);
                mDrawer.enableHandle(true);
            }
        });

        mClosedDrawerAnim = mDrawer.getClosedDrawerAnim();

        // Shared by both full-screen drawer sets; the identity check makes only the to-fullscreen
        // set leave the drawer INVISIBLE, while the from-fullscreen set just clears its animation.
        Animation.AnimationListener drawerFullscreenListener = new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mDrawer.clearAnimation();
                if (animation.equals(mDrawerToFullscreenAnim)) {
                    mDrawer.setVisibility(View.INVISIBLE);
                }
            }
        };

        // AnimationSet(false) lets each child keep its own interpolator instead of sharing the
        // set's.
        mDrawerFromFullscreenAnim = new AnimationSet(false);
        mDrawerFromFullscreenAnim.addAnimation(mClosedDrawerAnim);
        mDrawerFromFullscreenAnim.addAnimation(mDrawerFadeInAnimation);
        mDrawerFromFullscreenAnim.setAnimationListener(drawerFullscreenListener);

        mDrawerToFullscreenAnim = new AnimationSet(false);
        mDrawerToFullscreenAnim.addAnimation(mClosedDrawerAnim);
        mDrawerToFullscreenAnim.addAnimation(mDrawerFadeOutAnimation);
        mDrawerToFullscreenAnim.setAnimationListener(drawerFullscreenListener);

        Animation showDrawer = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_in);
        showDrawer.setInterpolator(new DecelerateInterpolator(2));

        Animation hideDrawer = AnimationUtils.loadAnimation(mContext, R.anim.viewer_fullscreen_fade_out);
        hideDrawer.setInterpolator(new DecelerateInterpolator(2));

        mDrawerShowAnim = new AnimationSet(false);
        mDrawerShowAnim.addAnimation(mClosedDrawerAnim);
        mDrawerShowAnim.addAnimation(showDrawer);
        // fillAfter keeps the drawer in its final shown state once the animation ends.
        mDrawerShowAnim.setFillAfter(true);

        Animation.AnimationListener hideListener = new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDrawer.setVisibility(View.INVISIBLE);
            }
        };

        mDrawerHideAnim = new AnimationSet(false);
        mDrawerHideAnim.addAnimation(mClosedDrawerAnim);
        mDrawerHideAnim.addAnimation(hideDrawer);
        mDrawerHideAnim.setAnimationListener(hideListener);

        // Has the same children as the hide set but a duration of 0, so it ends at once while
        // still running hideListener.
        mDrawerInstantHideAnim = new AnimationSet(false);
        mDrawerInstantHideAnim.addAnimation(mClosedDrawerAnim);
        mDrawerInstantHideAnim.addAnimation(hideDrawer);
        mDrawerInstantHideAnim.setDuration(0);
        mDrawerInstantHideAnim.setAnimationListener(hideListener);
    }

    /**
     * Updates the image number counter.
     */
    private void updateCounter() {
        // Positions are zero-based, so position 0 is shown as "1".
        mCounterCurrent.setText(Integer.toString(mSlider.getCurrentPosition() + 1));
    }

    /**
     * Checks if there is any text that is to be displayed as an overlay to the image.
     */
    private void checkInfo() {
        // Acts only when the flag disagrees with the page: with no text and the button shown it
        // fades out; with text and the button hidden it fades in; in full screen only the flag
        // changes and showBars reveals the button later.
        String info = mPages[mSlider.getCurrentPosition()].getInspirationalText();
        if (info == null || info.length() == 0) {
            if (!mInfoButtonHidden) {
                if (!mFullscreenMode) {
                    mInfoButton.startAnimation(mHideInfoButton);
                    mInfoButton.setClickable(false);
                }
                mInfoButtonHidden = true;
            }
        } else {
            if (mInfoButtonHidden) {
                if (!mFullscreenMode) {
                    mInfoButton.startAnimation(mShowInfoButton);
                    mInfoButton.setVisibility(View.VISIBLE);
                    mInfoButton.setClickable(true);
                }
                mInfoButtonHidden = false;
            }
        }
    }

    /**
     * Callback for receiving notifications when the current image has changed.
     *
     * @param newCurrent The position of the new current image
     */
    public void currentViewChanged(int newCurrent) {
        // Records the new page at once; logging and the drawer refill wait for onSlideComplete so
        // that they happen once per finished slide.
        mNewCurrent = newCurrent;
        checkInfo();
        updateCounter();
    }

    /**
     * Callback for receiving notifications for single-tap events.
     *
     * @param v        The view which was tapped
     * @param position The position of the view which was tapped
     */
    public void onUnconfirmedTap(View v, int position) {
        // Blocks the share button, info button and drawer handle so that a tap that may become a
        // double tap cannot also press them; the timer unblocks them after
        // mSliderBlockingInputDuration.
        disableClickableViewsForSliderTap();
        mSliderTapTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        enableClickableViewsAfterSliderTap();
                    }
                });
            }
        };
        // The task runs on the Timer's own thread and hands the unblocking to the UI thread, which
        // owns the views and the blocked-views list.
        mSliderTapTimer.schedule(mSliderTapTask, mSliderBlockingInputDuration);
    }

    /**
     * Callback for receiving notifications for single-tap events.
     *
     * @param v        The view which was tapped
     * @param position The position of the view which was tapped
     */
    public void onTap(View v, int position) {
        // Cancelling first stops the timer from unblocking a second time, then the controls are
        // unblocked at once.
        mSliderTapTask.cancel();
        enableClickableViewsAfterSliderTap();
        // If the view handler reports that it hid something, the tap only dismisses that and
        // leaves full screen unchanged.
        if (!mViewHandler.hideAllExceptPersistent()) {
            if (mFullscreenMode) {
                showBars();
            } else {
                fullscreen();
            }
        }
    }

    /**
     * Callback for receiving notifications for double-tap events.
     *
     * @param v            The view which was tapped
     * @param position     The position of the view which was tapped
     * @param motionEvent  The event of the double tap
     */
    public void onDoubleTap(View v, int position, MotionEvent motionEvent) {
        mSliderTapTask.cancel();
        enableClickableViewsAfterSliderTap();
        // The tapped view must be a CampaignViewerItem; the tap zooms it out if it is zoomed and
        // otherwise zooms in around the tapped point.
        CampaignViewerItem zoomableView = (CampaignViewerItem) v;
        if (zoomableView.isZoomed()) {
            zoomableView.zoomToMin();
        } else {
            zoomableView.zoomToMax(motionEvent);
        }
    }

    /**
     * A method that disables the button from being clicked for a split second after tapping on the image once.
     */
    protected void disableClickableViewsForSliderTap() {
        // Clearing first and recording only controls that are clickable now means that, for
        // example, an info button already disabled for a page without text stays disabled after
        // unblocking.
        mBlockedViews.clear();
        if (mShareButton.isClickable()) {
            mBlockedViews.add(mShareButton);
            mShareButton.setClickable(false);
        }
        if (mInfoButton.isClickable()) {
            mBlockedViews.add(mInfoButton);
            mInfoButton.setClickable(false);
        }
        if (mDrawer.isHandleEnabled()) {
            mBlockedViews.add(mDrawer);
            mDrawer.enableHandle(false);
        }
    }

    /**
     * A method that enables the button to be clicked back again.
     */
    protected void enableClickableViewsAfterSliderTap() {
        // The drawer is unblocked through its handle and not through setClickable, because that is
        // how it was blocked; the list is cleared only by the next blocking call.
        for (View view : mBlockedViews) {
            if (view == mDrawer) {
                mDrawer.enableHandle(true);
            } else {
                view.setClickable(true);
            }
        }
    }

    /**
     * Leaves full screen; the top bar is set VISIBLE explicitly because the fade-out listener left
     * it INVISIBLE, and the info button and drawer return only if the page has text or articles.
     */
    private void showBars() {
        mFullscreenMode = false;
        mTopBar.setAnimation(mFadeFromFullscreenAnimation);
        mTopBar.setVisibility(View.VISIBLE);
        if (!mInfoButtonHidden) {
            mInfoButton.startAnimation(mShowInfoButton);
            mInfoButton.setVisibility(View.VISIBLE);
            mInfoButton.setClickable(true);
        }
        if (mShowingDrawer) {
            mDrawer.startAnimation(mDrawerFromFullscreenAnim);
            mDrawer.setVisibility(View.VISIBLE);
            mDrawer.enableHandle(true);
        }
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.startAnimation(mFadeFromFullscreenAnimation);
            mShareButton.setClickable(true);
        }
        showBubbles();
    }

    /**
     * Enters full screen; the drawer set's listener makes the drawer INVISIBLE when it ends, and
     * the page's bubbles are hidden along with the controls.
     */
    private void fullscreen() {
        mFullscreenMode = true;
        mTopBar.setAnimation(mFadeToFullscreenAnimation);
        if (!mInfoButtonHidden) {
            mInfoButton.startAnimation(mHideInfoButton);
            mInfoButton.setClickable(false);
        }
        if (mShowingDrawer) {
            mDrawer.startAnimation(mDrawerToFullscreenAnim);
            mDrawer.enableHandle(false);
        }
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.startAnimation(mFadeToFullscreenAnimation);
            mShareButton.setClickable(false);
        }
        hideBubbles();
    }

    /**
     * Opens the text overlay, filling its text first, and fades the top bar, share button, drawer
     * and bubbles as in full screen, without changing mFullscreenMode; the info button stays
     * visible so it can close the overlay.
     */
    private void showDetails() {
        mShowingDetails = true;
        mSlider.setTouchEnabled(false);
        populateDetails();
        mDetails.setVisibility(View.VISIBLE);
        findViewById(R.id.campaign_viewer_details_scrollview_content).setVisibility(View.VISIBLE);
        mDetails.startAnimation(mOverlayInAnim);
        mTopBar.setAnimation(mFadeToFullscreenAnimation);
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.startAnimation(mFadeToFullscreenAnimation);
        }
        if (mShowingDrawer) {
            mDrawer.startAnimation(mDrawerToFullscreenAnim);
            mDrawer.enableHandle(false);
        }
        hideBubbles();
    }

    /**
     * Slider touch and the drawer handle are not restored here but in mOverlayOutAnim's end
     * listener.
     */
    private void hideDetails() {
        mShowingDetails = false;
        mDetails.startAnimation(mOverlayOutAnim);
        mTopBar.setAnimation(mFadeFromFullscreenAnimation);
        mTopBar.setVisibility(View.VISIBLE);
        if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
            mShareButton.startAnimation(mFadeFromFullscreenAnimation);
        }
        if (mShowingDrawer) {
            mDrawer.startAnimation(mDrawerFromFullscreenAnim);
            mDrawer.setVisibility(View.VISIBLE);
        }
        showBubbles();
    }

    private void populateDetails() {
        TextView description = (TextView) findViewById(R.id.campaign_viewer_details_textview_text);
        description.setText(mPages[mSlider.getCurrentPosition()].getInspirationalText());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the overlay, then whatever the view handler hides,
        // and only then leaves the activity.
        if (mDrawer.isOpen()) {
            mDrawer.closeDrawer();
        } else if (mShowingDetails) {
            hideDetails();
        } else if (!mViewHandler.hideAllExceptPersistent()) {
            super.onBackPressed();
        }
    }

    public void onSlideStart() {
    }

    public void onSlideReleased(View view) {

    }

    public void onSlideComplete(View view) {
        // For example, sliding from page 0 to page 1 sets mNewCurrent to 1, which differs from -1
        // or 0, so one page view is logged and the drawer refilled; a slide that settles back on
        // the same page does nothing.
        if (mNewCurrent != mOldCurrent) {
            mOldCurrent = mNewCurrent;
            logPageView();
            updateFeaturedProducts();
        }
    }

    private void logPageView() {
        // For campaign "X" opened at position 2 and showing position 0, the event extra is " : X :
        // 3 : 1" and the category extra is " : X".
        String eventIdExtra = " : " + mCampaignName + " : " + (mCategoryPos + 1) + " : " + (mSlider.getCurrentPosition() + 1);
        String categoryIdExtra = " : " + mCampaignName;
        Metrics.post(Metrics.Event.CAMPAIGN_VIEWER_PV, eventIdExtra, categoryIdExtra);
    }

    private void updateFeaturedProducts() {
        // The adapter is cleared before counting the new articles; with 3 old and 0 new the drawer
        // hides, with 0 old and 2 new it shows, and with 0 and 0 or 3 and 2 it is only refilled.
        int oldCount = mDrawerAdapter.getCount();
        mDrawerAdapter.clear();
        ArrayList<CampaignArticle> articles = mPages[mSlider.getCurrentPosition()].getArticles();
        int newCount = articles.size();
        if (newCount != oldCount && newCount == 0) {
            mShowingDrawer = false;
            // In full screen the drawer is already hidden, so only the flag changes and showBars
            // will not bring it back.
            if (!mFullscreenMode) {
                mDrawer.enableHandle(false);
                mDrawer.startAnimation(mDrawerHideAnim);
            }
        } else if (oldCount == 0 && newCount > 0) {
            mShowingDrawer = true;
            mDrawer.show();
            // In full screen only the flag is set, and showBars later animates the drawer in.
            if (!mFullscreenMode) {
                mDrawer.enableHandle(true);
                mDrawer.setVisibility(View.VISIBLE);
                mDrawer.startAnimation(mDrawerShowAnim);
            }
        }
        // The adapter is set again after refilling so that the drawer shows the new articles.
        if (newCount > 0) {
            mDrawerAdapter.addArticles(articles);
            mDrawer.setAdapter(mDrawerAdapter);
        }
    }

    public void drawerStateChanged(int oldState, int newState) {
        // On a change from state 0 to 1, slider touch and both buttons are disabled; on state 2,
        // the other controls and bubbles fade and a featured-products view is logged; on a return
        // to state 0, everything is restored.
        if (oldState == 0 && newState == 1) {
            mSlider.setTouchEnabled(false);
            mInfoButton.setClickable(false);
            mShareButton.setClickable(false);
        } else if (newState == 2) {
            mTopBar.setAnimation(mFadeToFullscreenAnimation);
            if (!mInfoButtonHidden) {
                mInfoButton.startAnimation(mHideInfoButton);
            }
            if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
                mShareButton.startAnimation(mFadeToFullscreenAnimation);
            }
            hideBubbles();
            String eventIdExtra = " : " + mCampaignName + " : " + (mCategoryPos + 1) + " : " + (mSlider.getCurrentPosition() + 1);
            String categoryIdExtra = " : " + mCampaignName;
            Metrics.post(Metrics.Event.CAMPAIGN_VIEWER_FEATURED_PRODUCTS_PV, eventIdExtra, categoryIdExtra);
        } else if (newState == 0) {
            // Clears any drawer animation before the controls are restored.
            mDrawer.setAnimation(null);
            mTopBar.setAnimation(mFadeFromFullscreenAnimation);
            mTopBar.setVisibility(View.VISIBLE);
            if (!mInfoButtonHidden) {
                mInfoButton.startAnimation(mShowInfoButton);
                mInfoButton.setVisibility(View.VISIBLE);
                mInfoButton.setClickable(true);
            }
            if (!LocalizationFramework.getLocaleCountry(mContext).equalsIgnoreCase("cn")) {
                mShareButton.startAnimation(mFadeFromFullscreenAnimation);
                mShareButton.setClickable(true);
            }
            mSlider.setTouchEnabled(true);
            showBubbles();
        }
    }

    private void hideBubbles() {
        // Each child of the slider must be a CampaignViewerItem; only the pages currently attached
        // to the slider are changed.
        int childCount = mSlider.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CampaignViewerItem child = (CampaignViewerItem) mSlider.getChildAt(i);
            child.setBubblesVisible(false);
        }
    }

    private void showBubbles() {
        int childCount = mSlider.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CampaignViewerItem child = (CampaignViewerItem) mSlider.getChildAt(i);
            child.setBubblesVisible(true);
        }
    }

    @Override
    protected void reload() {
        // Runs the onResume logic again, so a reload also logs a page view.
        onResume();
    }

    /**
     * This is the listener for clicks on the share button.
     */
    private class ShareButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            // Uses the last page reported by currentViewChanged, or page 0 if none has been
            // reported yet.
            int current = 0;
            if (mNewCurrent != -1) {
                current = mNewCurrent;
            }
            CampaignPage page = mPages[current];
            // The current slider view must be a ZoomImageView whose image is a BitmapDrawable; its
            // bitmap is shared together with the link, image URL, campaign name, page text and a
            // "campaign : page id" label.
            BitmapDrawable drawable = (BitmapDrawable) ((ZoomImageView) mSlider.getCurrentView()).getImageView().getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            String articleLink = mShareLink;
            String imageUrlSkeleton = page.getImageUrl();
            String articleName = mCampaignName;
            String articleDescription = page.getInspirationalText();
            ShareBundle bundle = new ShareBundle(bitmap, articleLink, null, imageUrlSkeleton, page.isLandscape(), articleName,
                    articleDescription, 2, mCampaignName + " : " + page.getId(), mCampaignCode);
            ShareHandler handler = new ShareHandler();
            handler.showShareMenu(CampaignViewerActivity.this, bundle);
        }
    }
}
