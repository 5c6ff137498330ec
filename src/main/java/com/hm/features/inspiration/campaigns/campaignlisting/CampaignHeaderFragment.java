/*
 * Loads campaign headers from the web service on a background task, then shows them in a
 * horizontally paging slider with a slide-in intro animation and records a page view. mState keeps
 * onResume and reload from starting a second load while one runs. The task fills mItems, mMetrics
 * and mStartPosition, and onPostExecute then uses them to fill the adapter and scroll to the start
 * page. A start code from the arguments picks the first page by campaign id or alternative id; a
 * match to a new-scroll campaign instead pops this screen and opens that campaign directly. A
 * custom Scroller, put into the ViewPager by reflection, gives the intro scroll a fixed duration.
 */
package com.hm.features.inspiration.campaigns.campaignlisting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.cms.component.Metrics;
import com.hm.features.inspiration.campaigns.campaignlisting.model.CampaignHeader;
import com.hm.features.inspiration.campaigns.viewer.CampaignOpenerUtil;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen showing campaign header images in a slider.
 */
public class CampaignHeaderFragment extends HMFragment implements HMActivity.OnReloadListener, TealiumPage {

    /**
     * Length in milliseconds of the translate animation that slides the slider in from the right
     * edge once loading finishes.
     */
    public static final int INTRO_SLIDE_IN_DURATION = 350;

    /**
     * Bundle key under which the current page index survives recreation.
     */
    private static final String SAVED_CURRENT_POSITION = "saved_current_position";

    /**
     * mState is STATE_LOADING from setupCampaignItems until the loader task sets it back to
     * STATE_IDLE.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_LOADING = 1;

    /**
     * Five pages on each side of the current one stay built, so nearby header views and their
     * images are not recreated while swiping.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 5;

    private CampaignSliderListener mCampaignSliderListener;

    private CampaignSliderAdapter mCampaignSliderAdapter;

    private List<CampaignHeader> mItems;

    private Context mContext;

    private ViewPager mSlider;

    private ImageLoader mImageLoader;

    /**
     * Page to show: restored from saved state, captured in onStop, and replaced by the start
     * code's index once campaigns load.
     */
    private int mStartPosition;

    private int mState = STATE_IDLE;

    private FixedSpeedScroller mViewPagerScroller;

    private Metrics mMetrics;

    /**
     * Campaign id taken from the "extra_link_tail" argument, or null when the argument is absent.
     */
    private String mStartOnCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is shared by the scroller, the image loader and the loader
        // task's parser and request.
        mContext = getActivity().getApplicationContext();

        mCampaignSliderListener = new CampaignSliderListener();
        mCampaignSliderAdapter = new CampaignSliderAdapter(mCampaignSliderListener);

        mViewPagerScroller = new FixedSpeedScroller(mContext);

        mImageLoader = ImageLoader.getInstance(mContext);

        final String startCode = getArguments().getString("extra_link_tail");

        // One leading slash is stripped before matching ids, so "/summer" becomes "summer";
        // "//summer" only becomes "/summer".
        boolean startCodeInvalid = startCode != null && startCode.startsWith("/");
        mStartOnCode = startCodeInvalid ? startCode.substring(1) : startCode;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        setOnReloadListener(this);

        return inflater.inflate(R.layout.campaign_headers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without saved state, mStartPosition keeps whatever onStop last recorded, which applies
        // when the view is rebuilt for the same fragment.
        if (null != savedInstanceState) {
            mStartPosition = savedInstanceState.getInt(SAVED_CURRENT_POSITION);
        }

        mSlider = (ViewPager)view.findViewById(R.id.campaign_headers_slider_slider);
        // The adapter has no items yet, so the current item set here matters again only once items
        // arrive.
        mSlider.setPageMargin(getResources().getDimensionPixelSize(R.dimen.campaign_headers_slider_page_margin));
        mSlider.setAdapter(mCampaignSliderAdapter);
        mSlider.setCurrentItem(mStartPosition);
        mSlider.setOffscreenPageLimit(CampaignHeaderFragment.OFFSCREEN_PAGE_LIMIT);
        try {
            // Swaps the ViewPager's private scroller for FixedSpeedScroller; if the field is
            // missing or cannot be set, the exception is ignored and the default scroller stays,
            // so only the fixed intro scroll timing is lost.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(mSlider, mViewPagerScroller);
        } catch (NoSuchFieldException e) {
            // pass
        } catch (IllegalArgumentException e) {
            // pass
        } catch (IllegalAccessException e) {
            // pass
        }

        setupLoadingSpinner(view, R.id.campaign_headers_imageview_spinner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading starts only with a connection, no load running and no items yet; when items are
        // already present, as on returning to this screen, only the page view is tracked again.
        if (ErrorDialog.verifyInternetConnection(getActivity(), true)) {
            if (mState != STATE_LOADING) {
                if (mItems == null || mItems.size() == 0) {
                    setupCampaignItems();
                } else {
                    trackPageView();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this mSlider is null, which onSaveInstanceState checks for.
        setOnReloadListener(null);
        mSlider.setAdapter(null);
        mSlider = null;
    }

    private void setupCampaignItems() {
        // The state flips to loading before the task is submitted, so an onResume or reload in the
        // meantime starts no second request.
        mState = STATE_LOADING;
        executeHMTask(new CampaignHeaderLoaderTask());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remembers the page so that a view rebuilt later reopens on it through onViewCreated.
        mStartPosition = mSlider.getCurrentItem();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mSlider) {
            outState.putInt(SAVED_CURRENT_POSITION, mSlider.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReload() {
        // A reload is ignored while a load is running; otherwise it fetches the whole list again.
        if (mState != STATE_LOADING) {
            setupCampaignItems();
        }
    }

    /**
     * Calls get() on the load request for each index from begin through end inclusive; an
     * IOException for one image is logged and the loop carries on. Both bounds must be valid
     * indexes into mItems.
     */
    private void preLoadImageCampaignImages(int begin, int end) {
        for (int i = begin; i <= end; i++) {
            try {
                mImageLoader.load(mItems.get(i).getImageUrl()).get();
            } catch (IOException e) {
                DebugUtils.warn("Failed to load campaign header image", e);
            }
        }
    }

    /**
     * The adapter reports positions in its own list; after a normal load mItems holds the same
     * campaigns in the same order, so the index selects the tapped campaign.
     */
    private class CampaignSliderListener implements CampaignSliderAdapter.CampaignSliderListener {
        @Override
        public void onCampaignSlideClicked(int position) {
            CampaignHeader clickedCampaignHeader = mItems.get(position);
            CampaignOpenerUtil.openCampaign(getActivity(), clickedCampaignHeader);
        }
    }

    private void trackPageView() {
        // Without metrics, from a response that carried none, the page id falls back to "All
        // Campaigns" and the category to the not-set value.
        String pageId = mMetrics != null ? mMetrics.getPageId() : "All Campaigns";
        String categoryId = mMetrics != null ? mMetrics.getCategoryId() : TealiumUtil.TEALIUM_NOT_SET;

        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory(categoryId);
        pageView.setPageId(pageId);

        TealiumUtil.trackPageView(pageView);
    }

    /**
     * Fetches and parses the headers, works out the start page and preloads its images, then
     * onPostExecute hands the list to the adapter and runs the intro.
     */
    private class CampaignHeaderLoaderTask extends HMTask {
        @Override
        protected Object doInBackground(Object... params) {
            showLoadingSpinner();

            final CampaignHeaderParser parser = new CampaignHeaderParser(mContext,
                    ScreenUtils.useLargeImages(mContext));

            // A failed request shows the no-connection popup and returns the state to idle, so a
            // reload can try again.
            if (!new HmRequest.Builder(mContext)
                    .get()
                    .service(WebService.Service.CAMPAIGN_HEADERS)
                    .serviceArguments(WebService.getLocaleString(mContext))
                    .parser(parser)
                    .create().execute().isSuccess()) {
                ErrorDialog.showNoConnectionToServerPopup(getActivity());

                hideLoadingSpinner();
                mState = STATE_IDLE;

            } else {

                mItems = parser.getCampaignItems();
                mMetrics = parser.getMetrics();

                // An empty or missing list takes the else branch: general error dialog and back to
                // idle.
                if (mItems != null && mItems.size() > 0) {
                    if( mStartOnCode != null ) {

                        mStartPosition = indexOfCampaign(mStartOnCode);

                        // In non-release builds an unmatched code is shown as a toast, posted to
                        // the main looper so it can be displayed from this background work.
                        if( mStartPosition == -1 && !BuildConfigUtil.isReleaseBuildType() ) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), String.format("Trying to open invalid campaign: %s", mStartOnCode), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // A new-scroll campaign is never shown in the slider, so a deep link to
                        // one pops this screen and opens the campaign directly, returning early.
                        if(mStartPosition >= 0) {
                            final CampaignHeader campaignHeader = mItems.get(mStartPosition);

                            if(campaignHeader.getCampaignType() == CampaignHeader.CampaignType.NEW_SCROLL) {
                                ServerLogger.getLogger(getClass()).warn(getContext(), String.format("Don't deeplink to new scroll campaign by way of the campaignlisting. New scroll campaigns should use deeplink format %s instead", getContext().getString(R.string.router_link_inspiration_fashion_details)));
                                gotoNewScrollCampaign(campaignHeader);
                                return null;
                            }
                        }
                    }


                    // The index is looked up again after filtering because removing new-scroll
                    // campaigns shifts positions: with [A (new scroll), B, C] and code "C" it goes
                    // from 2 to 1. No match falls back to page 0.
                    mItems = excludeNewScrollCampaigns(mItems);

                    if( mStartOnCode != null ) {
                        mStartPosition = indexOfCampaign(mStartOnCode) == -1 ? 0 : indexOfCampaign(mStartOnCode);
                    }

                    mState = STATE_IDLE;
                    // Preloads the start page and its neighbours, clamped to the list: start 0 in
                    // a list of 4 gives indexes 0 to 1, and start 3 gives 2 to 3.
                    preLoadImageCampaignImages(Math.max(mStartPosition - 1, 0),
                            Math.min(mStartPosition + 1, mItems.size() - 1));
                } else {
                    ErrorDialog.showGeneralErrorDialog(getActivity(), false);

                    hideLoadingSpinner();
                    mState = STATE_IDLE;
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            hideLoadingSpinner();
            // The slider stays hidden while the adapter is filled and the page is set, so the
            // pages first appear already in position as the animation starts.
            mSlider.setVisibility(View.INVISIBLE);
            mCampaignSliderAdapter.setCampaignHeaderItems(excludeNewScrollCampaigns(mItems));

            TranslateAnimation animation = new TranslateAnimation(getView().getWidth(), 0, 0, 0);
            // At page 0 the slide-in simply decelerates. Otherwise the pager jumps without
            // animation to the page before the target, then scrolls one page forward with the
            // fixed 1000 ms overshoot scroll while the slide-in runs linearly; a target of 3 jumps
            // to 2 and scrolls to 3.
            if (0 == mStartPosition) {
                animation.setInterpolator(new DecelerateInterpolator());
            } else {
                mSlider.setCurrentItem(Math.max(mStartPosition - 1, 0), false);
                animation.setInterpolator(new LinearInterpolator());
                // Fixed duration is on only around this one setCurrentItem call, whose smooth
                // scroll starts the scroller right away; later swipes use the normal duration
                // again.
                mViewPagerScroller.setFixedDurationEnabled(true);
                mSlider.setCurrentItem(mStartPosition, true);
                mViewPagerScroller.setFixedDurationEnabled(false);
            }
            animation.setDuration(INTRO_SLIDE_IN_DURATION);
            mSlider.startAnimation(animation);
            mSlider.setVisibility(View.VISIBLE);

            trackPageView();
        }

        /**
         * Pops this screen off the back stack before opening the campaign, so going back from it
         * skips the listing.
         */
        private void gotoNewScrollCampaign(CampaignHeader campaignHeader) {
            getActivity().getSupportFragmentManager().popBackStack();
            CampaignOpenerUtil.openCampaign(getContext(), campaignHeader);
        }
    }

    /**
     * Returns the first index whose id or alternative id equals path, or -1 when none does; path
     * must not be null.
     */
    private int indexOfCampaign(final String path) {
        for( int i = 0; i < mItems.size(); ++i ) {
            if( path.equals(mItems.get(i).getId()) || path.equals(mItems.get(i).getAlternativeId()) ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns a new list without the New Scroll campaigns.
     *
     * This method does not alter the campaigns list handed in.
     */
    private List<CampaignHeader> excludeNewScrollCampaigns(final List<CampaignHeader> campaigns) {
        // Null or empty input gives an empty list, so callers here never pass null on to the
        // adapter.
        List<CampaignHeader> res = new ArrayList<>();

        if(!CollectionUtil.isEmpty(campaigns)) {
            for (CampaignHeader s : campaigns) {
                if (s.getCampaignType() != CampaignHeader.CampaignType.NEW_SCROLL) {
                    res.add(s);
                }
            }
        }

        return res;
    }


    /**
     * Scroller that, while enabled, makes every scroll take a fixed 1000 ms whatever duration
     * ViewPager asks for; the overshoot interpolator applies in both modes.
     */
    public static class FixedSpeedScroller extends Scroller {

        private static final int DURATION = 1000;

        private boolean mFixedSpeedEnabled;

        private static final Interpolator sInterpolator = new OvershootInterpolator(1.0f);

        public FixedSpeedScroller(Context context) {
            super(context, sInterpolator);
        }

        /**
         * Private, yet reachable from the enclosing fragment, which toggles it around the intro
         * scroll.
         */
        private void setFixedDurationEnabled(boolean enabled) {
            mFixedSpeedEnabled = enabled;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both startScroll overloads are overridden, so the fixed duration applies whichever
            // one the caller uses.
            if (mFixedSpeedEnabled) {
                super.startScroll(startX, startY, dx, dy, DURATION);
            } else {
                super.startScroll(startX, startY, dx, dy);
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if (mFixedSpeedEnabled) {
                super.startScroll(startX, startY, dx, dy, DURATION);
            } else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }
    }
}
