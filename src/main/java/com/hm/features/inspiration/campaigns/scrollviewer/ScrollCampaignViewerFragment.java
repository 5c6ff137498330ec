/*
 * Shows a campaign as a vertical list of slides, loaded in the background from a campaign API URL,
 * a campaign code or a link tail taken from the fragment arguments. The loader reports back
 * through onCampaignLoaded, which fills the slide adapter, the title bar and the article drawer's
 * category info. Slide clicks, CTA buttons, back presses and the start of a drag all pass through
 * the same two bottom drawers, one for articles and one for CTA links. Whichever drawer is open is
 * closed first, before any other action. Every drawer state change is forwarded to the slide views
 * currently on screen. The inflated view is cached across view destruction, so a recreated view
 * keeps its adapter, drawers and loaded campaign.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.cms.component.cta.CtaModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.model.VideoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.tasks.CampaignLoadedListener;
import com.hm.features.inspiration.campaigns.scrollviewer.tasks.ScrollCampaignSlidesLoaderTask;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.DrawerState;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.articledrawer.ScrollCampaignArticleDrawer;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.CtaButtonListener;
import com.hm.features.inspiration.campaigns.scrollviewer.view.drawer.ctaLinkDrawer.ScrollCampaignCtaLinkDrawer;
import com.hm.features.inspiration.campaigns.scrollviewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.images.ImageLoader;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.VideoUtil;

import java.util.List;
import java.util.Locale;

public class ScrollCampaignViewerFragment extends HMFragment implements CampaignSlideListener, CampaignLoadedListener,
        CtaButtonListener {

    /**
     * Argument keys read by loadCampaignSlides. The API URL key takes precedence over the code key
     * when both are present.
     */
    public static final String EXTRA_CAMPAIGN_CODE = "campaign_code";
    public static final String EXTRA_CAMPAIGN_API_URL = "campaign_api_url";

    /**
     * Set only when the campaign is identified by its code. It stays null when the API URL or the
     * link tail was used.
     */
    private String mCampaignCode;
    private RecyclerView mRecyclerView;
    private ScrollCampaignViewerAdapter mAdapter;
    private ScrollCampaignArticleDrawer mArticleDrawer;
    private ScrollCampaignCtaLinkDrawer mCTADrawer;
    private DrawerAdapter mDrawerAdapter;
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * Null until a non-null campaign has been delivered. onCreateView uses this to decide whether
     * a cached view must load again.
     */
    private Campaign mCampaign;
    private TextView mTitleBarTextView;
    /**
     * Only one load runs at a time. A new load, and onDestroyView, cancel the task held here.
     */
    private AsyncTask<String, Object, Campaign> mCampaignSlidesLoaderTask;

    /**
     * Shared by both drawers, so the slide views hear about state changes from either of them.
     */
    private DrawerListener mDrawerListener = new DrawerListenerImpl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When a cached view is returned, setup is skipped and the existing adapter and drawers
        // are reused; loading runs again only if no campaign was loaded. Only the legal disclaimer
        // is refreshed on every call.
        View view = getCachedView(container);

        if (view == null) {
            view = inflater.inflate(R.layout.scroll_campaign_viewer, container, false);
            mTitleBarTextView = (TextView) view.findViewById(R.id.campaign_title_bar);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.campaign_recycler_view);

            ScrollCampaignLayoutManager scrollCampaignLayoutManager = new ScrollCampaignLayoutManager(getActivity());
            scrollCampaignLayoutManager.setOrientation(ScrollCampaignLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(scrollCampaignLayoutManager);

            mAdapter = new ScrollCampaignViewerAdapter(getActivity());
            mAdapter.setInteractionListener(this);
            mAdapter.setCtaButtonListener(this);
            mRecyclerView.setAdapter(mAdapter);

            mOnScrollListener = new RecyclerViewScrollListener();
            mRecyclerView.addOnScrollListener(mOnScrollListener);

            // Both drawers start hidden. Their own open and close calls control them after that.
            mArticleDrawer = (ScrollCampaignArticleDrawer) view.findViewById(R.id.scroll_campaign_viewer_clickable_drawer);
            mArticleDrawer.setVisibility(View.GONE);
            mDrawerAdapter = new DrawerAdapter(getActivity());
            mArticleDrawer.setAdapter(mDrawerAdapter);
            mArticleDrawer.setDrawerListener(mDrawerListener);

            mCTADrawer = (ScrollCampaignCtaLinkDrawer) view.findViewById(R.id.scroll_campaign_viewer_cta_links_drawer);
            mCTADrawer.setVisibility(View.GONE);
            mCTADrawer.setDrawerListener(mDrawerListener);

            // Loading starts when the view is first inflated; a cached view keeps the campaign it
            // already showed, and loads again only if none was loaded.
            loadCampaignSlides();
        } else if (mCampaign == null) {
            loadCampaignSlides();
        }

        LegalUtil.showOrHideLegalDisclaimer(getActivity(), view, R.id.legal_disclaimer);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    /**
     * Picks the campaign identifier from the arguments in a fixed order: API URL first, then
     * campaign code, then "extra_link_tail". If none is present, the fragment closes and nothing
     * loads. Only one of the two task parameters is ever set. For example, a bundle holding only a
     * campaign code runs execute(null, code).
     */
    private void loadCampaignSlides() {

        String campaignCode = null;
        String campaignApiUrl = null;

        final Bundle arguments = getArguments();

        if (arguments.containsKey(EXTRA_CAMPAIGN_API_URL)) {
            campaignApiUrl = arguments.getString(EXTRA_CAMPAIGN_API_URL);
        } else {
            if (arguments.containsKey(EXTRA_CAMPAIGN_CODE)) {
                campaignCode = arguments.getString(EXTRA_CAMPAIGN_CODE);
                mCampaignCode = campaignCode;
            } else {
                if (arguments.containsKey("extra_link_tail")) {
                    campaignCode = arguments.getString("extra_link_tail");
                } else {
                    closeFragment();
                    return;
                }
            }
        }

        // Cancelling the earlier task first keeps a late result from an older request from
        // reaching onCampaignLoaded after this one.
        if (mCampaignSlidesLoaderTask != null) {
            mCampaignSlidesLoaderTask.cancel(true);
        }

        mCampaignSlidesLoaderTask = new ScrollCampaignSlidesLoaderTask(getActivity(), this).execute(campaignApiUrl, campaignCode);
    }

    @Override
    public void onCampaignLoaded(final Campaign campaign) {
        // A null result means the campaign could not be loaded, and it closes the viewer just as
        // missing arguments do.
        if (campaign == null) {
            closeFragment();
        } else {
            mCampaign = campaign;

            final String title = mCampaign.getName();

            if (!TextUtils.isEmpty(title)) {
                // The title is upper-cased with the device locale before display. An empty or null
                // name hides the title bar instead of showing a blank bar.
                final String campaignTitle = title.toUpperCase(Locale.getDefault());
                mTitleBarTextView.setText(campaignTitle);
                mTitleBarTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleBarTextView.setVisibility(View.GONE);
            }

            mAdapter.setCampaign(mCampaign);
            mAdapter.notifyDataSetChanged();

            // The drawer adapter gets the campaign's category id here, before any slide click
            // fills it with articles.
            mDrawerAdapter.setCampaignInfo(mCampaign.getCategoryId());
        }
    }

    /**
     * Ends this fragment through the hosting MainActivity with a cancelled result. When the
     * fragment is no longer attached to an activity, it does nothing.
     */
    private void closeFragment() {
        if (getActivity() != null) {
            DebugUtils.warn("ScrollCampaignViewerFragment called without sufficient extras, closing.");
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onDestroyView() {
        // The view is cached before the superclass tears it down, so the next onCreateView can
        // hand back the same hierarchy, adapter and drawers.
        cacheView();
        ImageLoader.getInstance(getActivity()).cancelTag(ScrollCampaignViewerFragment.class);
        super.onDestroyView();

        // Cancelling an AsyncTask keeps its onPostExecute from running, so no result is delivered
        // to a destroyed view. If nothing had loaded yet, mCampaign stays null and the cached view
        // loads again.
        if (mCampaignSlidesLoaderTask != null) {
            mCampaignSlidesLoaderTask.cancel(true);
            mCampaignSlidesLoaderTask = null;
        }
    }

    /**
     * Final teardown: the RecyclerView drops its adapter and scroll listener, and the view-related
     * fields are cleared. From this point the cached hierarchy can no longer be used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);

            mRecyclerView.removeOnScrollListener(mOnScrollListener);
            mOnScrollListener = null;
        }

        mRecyclerView = null;
        mAdapter = null;
        mDrawerAdapter = null;
        mTitleBarTextView = null;
    }

    /**
     * A tap on a slide first closes whichever drawer is open and does nothing else. Only when both
     * drawers are closed does it play a video or open the article drawer.
     */
    @Override
    public void onSlideClicked(final CampaignSlide campaignSlide) {
        if (mCTADrawer.isOpen()) {
            mCTADrawer.closeDrawer();
            return;
        }

        if (mArticleDrawer.isOpen()) {
            // Click means close drawer
            mArticleDrawer.closeDrawer();
            return;
        }

        // For a video slide, the YouTube id wins over a plain URL. A video model with neither one,
        // or with no model at all, ignores the tap.
        if (campaignSlide.getSlideType() == CampaignSlide.SlideType.Video) {

            final VideoModel videoModel = campaignSlide.getVideoModel();

            if (videoModel != null) {
                if (videoModel.getYoutubeId() != null) {
                    VideoUtil.playYouTubeVideoWithId(getActivity(), videoModel.getYoutubeId());
                } else if (videoModel.getUrl() != null) {
                    VideoUtil.playVideoInNativePlayer(getActivity(), videoModel.getUrl());
                }
            }

        } else if (mArticleDrawer.isClosed()) {
            // Click means open drawer
            final List<CampaignDrawerItemViewModel> drawerItemViewModels = campaignSlide.getCampaignDrawerItemViewModels();

            // A slide with no drawer items opens no drawer. Otherwise the adapter is emptied,
            // refilled, re-enabled and re-attached, and the drawer height is updated for the new
            // items before the drawer opens.
            if (!drawerItemViewModels.isEmpty()) {
                mDrawerAdapter.clear();
                mDrawerAdapter.addArticles(drawerItemViewModels);
                mDrawerAdapter.enableItems();
                mArticleDrawer.setAdapter(mDrawerAdapter);
                mArticleDrawer.updateHeight();
                mArticleDrawer.openDrawer();
            }
        }
    }

    /**
     * Scrolls back to the first slide with animation. The scroll listener reacts only to dragging,
     * so this scroll closes no drawer.
     */
    @Override
    public void onBackToTopButtonClicked() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pressed states and disabled items left over from before the pause are reset, so drawer
        // items respond again after returning to the fragment.
        mArticleDrawer.resetPressedStates();
        if (mDrawerAdapter != null) {
            mDrawerAdapter.enableItems();
        }
    }

    /**
     * Back closes the article drawer first, then the CTA drawer, and only with both closed falls
     * through to the default handling. One press closes at most one drawer.
     */
    @Override
    protected boolean handleBack() {
        boolean isHandled = false;
        if (mArticleDrawer.isOpen()) {
            mArticleDrawer.closeDrawer();
            isHandled = true;
        } else if (mCTADrawer.isOpen()){
            mCTADrawer.closeDrawer();
            isHandled = true;
        } else {
            isHandled = super.handleBack();
        }

        return isHandled;
    }

    /**
     * With exactly one CTA, the button navigates straight to its app link, and does nothing if
     * that link is empty. With two or more, the CTA drawer opens to list them. A null or empty
     * list is ignored.
     */
    @Override
    public void onCtaButtonPressed(List<CtaModel> list) {

        if(list == null || list.isEmpty()){
            return;
        }

        if(list.size() == 1){
            CtaModel ctaModel = list.get(0);
            String appLink = ctaModel.getAppLink();

            if(!TextUtils.isEmpty(appLink)){
                Router.gotoLink(appLink,getContext());
            }
        } else {
            mCTADrawer.setContent(list);
            mCTADrawer.openDrawer();
        }
    }

    /**
     * Closes both drawers, whether open or still opening, as soon as the user starts dragging the
     * slide list.
     */
    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            // Only SCROLL_STATE_DRAGGING is checked. Settling or programmatic scrolls, such as the
            // back-to-top scroll, leave the drawers as they are.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (mCTADrawer.isOpen() || mCTADrawer.isOpening()) {
                    mCTADrawer.closeDrawer();
                }

                if (mArticleDrawer.isOpen() || mArticleDrawer.isOpening()) {
                    mArticleDrawer.closeDrawer();
                }
            }
        }

    }

    /**
     * Passes each drawer state change to the slide views that implement DrawerListener.
     */
    private class DrawerListenerImpl implements DrawerListener {

        @Override
        public void onDrawerStateChanged(final DrawerState newState) {
            // Only children currently attached to the RecyclerView are notified. A view bound
            // later gets no earlier state.
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof DrawerListener) {
                    ((DrawerListener) mRecyclerView.getChildAt(i)).onDrawerStateChanged(newState);
                }
            }
        }
    }

}
