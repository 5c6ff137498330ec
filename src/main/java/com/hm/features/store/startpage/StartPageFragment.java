/*
 * Shows the store start page as a list of CMS components in a vertical RecyclerView. onCreateView
 * builds the list and calls loadStartPageData. That reuses already converted components if there
 * are any; otherwise it resolves the start-page URL, loading the directory first when needed, and
 * enqueues a StartPageLoaderTask. The task's onCompleted passes the page's components to an
 * APIModelToViewModelConversionTask. Its onModelConversionComplete prepends a USP header, fills
 * the adapter, adds the overlay, tracks the page view and may open feature promotions.
 * onDestroyView aborts the pending tasks and drops view references, and onReload reruns the load.
 */
package com.hm.features.store.startpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hm.R;
import com.hm.app.DirectoryUtil;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.cms.component.CmsListHeader;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.HmPage;
import com.hm.cms.component.Metrics;
import com.hm.cms.component.banner.BannerInformationDialogFragment;
import com.hm.cms.component.banner.BannerView;
import com.hm.cms.component.banner.BannerViewModel;
import com.hm.cms.component.divider.CmsDividerItemDecoration;
import com.hm.cms.component.overlay.OverlayContainer;
import com.hm.cms.component.overlay.OverlayUtil;
import com.hm.cms.component.usp.UspUtil;
import com.hm.cms.component.usp.UspViewModel;
import com.hm.cms.view.CmsPageAdapter;
import com.hm.cms.view.LinearLayoutManagerWithSmoothScrollerToItem;
import com.hm.cms.view.OnShouldAdjustScrollPositionListener;
import com.hm.features.featurepromotion.FeaturePromotion;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.features.featurepromotion.FeaturePromotionTask;
import com.hm.features.featurepromotion.FeaturePromotionUtil;
import com.hm.features.notifications.NotificationUtils;
import com.hm.features.store.APIModelToViewModelConversionTask;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.preview.PreviewUtils;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.Toggle;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Renders the store start page.
 */
public class StartPageFragment extends HMFragment implements HMActivity.OnReloadListener,
        BannerView.InformationDialogListener,
        OnShouldAdjustScrollPositionListener,
        APIModelToViewModelConversionTask.ConversionListener,
        StartPageLoaderTask.Callback,
        TealiumPage {

    /**
     * Argument key for the referrer. A value equal to "SMARTBANNER", ignoring case, turns on the
     * referrer-tracking toggle.
     */
    private static final String ARG_REFERRER = "com.hm.extra_referrer";
    /**
     * Holds the converted components. onDestroyView does not clear it, so a recreated view on the
     * same fragment reuses it without a new request.
     */
    private List<CmsPageComponent> mCmsPageComponents = new ArrayList<>();
    private RecyclerView mStartPageRecyclerView;
    private APIModelToViewModelConversionTask mApiModelToViewModelConversionTask;
    private CmsPageAdapter mCmsPageAdapter;
    private OverlayContainer mOverlayContainer;
    /**
     * The last loaded page. onModelConversionComplete reads its overlay and metrics, so it must be
     * set before a conversion result arrives.
     */
    private HmPage mHmPage;
    private FeaturePromotionTask mFeaturePromotionTask;
    private StartPageLoaderTask mStartPageLoaderTask;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (null != arguments) {
            String referrer = arguments.getString(ARG_REFERRER);
            // This only ever enables the toggle; no other referrer value disables it here.
            if (!TextUtils.isEmpty(referrer) && StringUtils.equalsIgnoreCase(referrer, "SMARTBANNER")) {
                Toggle.setEnabled("key_track_referrer", true);

            }
        } else {
            DebugUtils.log("no arguments supplied");
        }

        clearActionBarButtons();
        View root = inflater.inflate(R.layout.start_page, container, false);

        // Routes reloads to onReload; onDestroyView unregisters it by passing null.
        setOnReloadListener(this);

        LegalUtil.showOrHideLegalDisclaimer(getActivity(), root, R.id.legal_disclaimer);

        mStartPageRecyclerView = (RecyclerView) root.findViewById(R.id.startpage_recycler_view);
        mOverlayContainer = (OverlayContainer) root.findViewById(R.id.overlay);

        mCmsPageAdapter = new CmsPageAdapter(getActivity(), StartPageFragment.this, StartPageFragment.this, null);
        mStartPageRecyclerView.setAdapter(mCmsPageAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithSmoothScrollerToItem(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mStartPageRecyclerView.setLayoutManager(linearLayoutManager);
        mStartPageRecyclerView.addItemDecoration(new CmsDividerItemDecoration(getActivity()));
        mStartPageRecyclerView.addOnScrollListener(startPageScrollListener());

        // The spinner stays visible until onModelConversionComplete hides it.
        setupLoadingSpinner(root, R.id.start_page_loading_spinner);
        showLoadingSpinner();

        // Runs after the adapter is attached, because the cached path fills the adapter right
        // away.
        loadStartPageData();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A static flag on MainActivity. While it is set, the list jumps back to the top every
        // time the fragment starts.
        if (MainActivity.sResetScrollPos) {
            mStartPageRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show allow push dialog
        NotificationUtils.showAllowPushQuestionDialogIfNecessary(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (OptionsMenuUtils.isToolbarLocked()) {
            return; // toolbar is locked so quit here
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        OptionsMenuUtils.createOptionsMenu(menu, activity);
        refreshNavigationDrawerBadges();
    }

    /**
     * Picks one of three paths: reuse the cached components, load with a known URL, or load the
     * directory first and then the page.
     */
    private void loadStartPageData() {
        if (CollectionUtil.isEmpty(mCmsPageComponents)) {
            // A null start-page URL means the directory has not been loaded yet.
            if (DirectoryUtil.getStartPageURL(getContext()) == null) {
                DirectoryUtil.loadDirectory(getContext(), new DirectoryUtil.Callback() {
                    @Override
                    public void onDirectoryLoadingCompleted() {
                        // The fragment may have been replaced while the directory loaded; then
                        // no page is loaded for it.
                        if (!isAdded()) {
                            return;
                        }
                        // The URL is read again after the directory has loaded and is passed on
                        // unchecked.
                        String startPageURL = DirectoryUtil.getStartPageURL(getContext());
                        enqueueStartPageLoaderTask(startPageURL);
                    }
                });
            } else {
                enqueueStartPageLoaderTask(DirectoryUtil.getStartPageURL(getContext()));
            }
        } else {
            // The cached path reuses mHmPage from the earlier load for overlay and metrics.
            // addListHeader checks the first item before prepending anything.
            onModelConversionComplete(mCmsPageComponents);
        }
    }

    private void enqueueStartPageLoaderTask(String conversionStartPageURL) {
        // Prefixes the URL with the scheme from PreviewUtils; mActivity is inherited from
        // HMFragment.
        mStartPageLoaderTask = new StartPageLoaderTask(mActivity, StartPageFragment.this, PreviewUtils.getScheme(mActivity) + conversionStartPageURL);
        mStartPageLoaderTask.enqueue();
    }

    @Override
    public void onDestroyView() {
        // Each pending task is stopped first, so no loader, conversion or promotion callback
        // arrives after the view references below are cleared.
        if (mFeaturePromotionTask != null) {
            mFeaturePromotionTask.abort();
        }

        if (mStartPageLoaderTask != null) {
            mStartPageLoaderTask.abort();
        }
        if (mApiModelToViewModelConversionTask != null) {
            mApiModelToViewModelConversionTask.cancel(true);
        }

        if (mStartPageRecyclerView != null) {
            // Detaching the adapter lets the RecyclerView release its view holders before the view
            // is dropped.
            mStartPageRecyclerView.setAdapter(null);
        }

        setOnReloadListener(null);

        mApiModelToViewModelConversionTask = null;
        mStartPageRecyclerView = null;
        mCmsPageAdapter = null;

        super.onDestroyView();
    }

    /**
     * Trackable that will track start page id and category
     */
    public void trackPageView(final Metrics metrics) {

        // Tracks the CMS page id and category id as a Tealium page view.
        TealiumPageView trackable = new TealiumPageView();
        trackable.setPageId(metrics.getPageId());
        trackable.setPageCategory(metrics.getCategoryId());
        TealiumUtil.trackPageView(trackable);
    }

    /**
     * Start each model conversion
     */
    @Override
    public void onCompleted(final HmPage hmPage) {
        mHmPage = hmPage;
        // If the page is null or has no components, a general error dialog is shown and no
        // conversion starts.
        if (mHmPage != null && !CollectionUtil.isEmpty(mHmPage.getComponents())) {
            mApiModelToViewModelConversionTask = new APIModelToViewModelConversionTask(this, getContext());
            mApiModelToViewModelConversionTask.execute(mHmPage.getComponents());
        } else {
            ErrorDialog.showGeneralErrorDialog(getActivity(), false);
        }
    }

    /**
     * Pass new list to adapter and reset all tracking info.
     */
    @Override
    public void onModelConversionComplete(final List<CmsPageComponent> cmsPageComponents) {
        // The conversion can finish after the fragment is detached. In that case nothing is
        // applied, since getActivity and getContext would be unusable.
        if (!isAdded()) {
            return;
        }

        // The same list instance is kept as the cache, passed to the adapter and changed by
        // addListHeader.
        mCmsPageComponents = cmsPageComponents;

        OverlayUtil.addOverlay(mHmPage, mOverlayContainer);

        addListHeader();
        mCmsPageAdapter.setComponents(mCmsPageComponents);
        // Resets per-component tracking so that every component is tracked again for this load.
        mCmsPageAdapter.resetComponentTrackedState();
        hideLoadingSpinner();

        // Only pages with metrics are tracked.
        if (mHmPage.getMetrics() != null) {
            trackPageView(mHmPage.getMetrics());
        }

        // Runs after every completed conversion, reloads included. The promotion activity opens
        // only for a non-empty result, with the list passed as a parcelable ArrayList under
        // "feature.promotions".
        if (FeaturePromotionUtil.isFeaturePromotionEnabled(getActivity())) {
            mFeaturePromotionTask = new FeaturePromotionTask(getContext(), new FeaturePromotionTask.Callback() {
                @Override
                public void onCompleted(List<FeaturePromotion> featurePromotions) {
                    if (!featurePromotions.isEmpty()) {
                        Intent intent = new Intent(getActivity(), FeaturePromotionActivity.class);
                        intent.putParcelableArrayListExtra("feature.promotions", new ArrayList<>(featurePromotions));
                        startActivity(intent);
                    }
                }
            });
            mFeaturePromotionTask.enqueue();
        }
    }

    private void addListHeader() {
        // Prepends the USP model only to a non-empty list whose first item is not already a
        // CmsListHeader. An empty list gets no header.
        if (!CollectionUtil.isEmpty(mCmsPageComponents) && !(mCmsPageComponents.get(0) instanceof CmsListHeader)) {

            UspViewModel usp = new UspViewModel();
            usp.setUspModels(UspUtil.getUspModels(getContext()));

            mCmsPageComponents.add(0, usp);
        }
    }

    @Override
    public void onInformationBannerClick(final BannerViewModel bannerViewModel) {
        BannerInformationDialogFragment.openInformationBannerFragment(bannerViewModel, getFragmentManager());
    }

    @Override
    public void adjustScrollPositionForItem(int position) {
        // The view is null after onDestroyView, so late scroll requests are ignored.
        if (mStartPageRecyclerView != null) {
            mStartPageRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onReload() {
        loadStartPageData();
    }

    private RecyclerView.OnScrollListener startPageScrollListener() {

        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the content scrolled toward the end, negative toward the
                // start; zero leaves the overlay state unchanged.
                if (dy > 0) {
                    mOverlayContainer.setScrolledUp(false);
                } else if (dy < 0) {
                    mOverlayContainer.setScrolledUp(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both settling and dragging trigger changeOverlayState; idle does not, and an
                // empty or missing container is skipped.
                if (mOverlayContainer != null && !mOverlayContainer.isEmpty()) {
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        mOverlayContainer.changeOverlayState();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mOverlayContainer.changeOverlayState();
                    }
                }
            }
        };
    }

    @Override
    protected int getWindowSoftInputMode() {
        // Makes the window pan instead of resizing when the soft keyboard opens.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
