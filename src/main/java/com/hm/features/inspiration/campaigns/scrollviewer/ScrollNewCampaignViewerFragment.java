/*
 * Shows a CMS-driven campaign page in a RecyclerView, using an adapter created once per fragment
 * instance so its content survives view recreation. Loading runs in two steps.
 * ScrollNewPageLoaderTask fetches the page and calls onCampaignContainerReady, which stores the
 * page metrics, tracks a page view and starts converting the first campaign container's content.
 * The conversion task then calls onModelConversionComplete, which hands the components and a
 * shared click listener to the adapter and hides the spinner. Clicks on images or product views
 * open a product overlay, a CTA drawer or an app link, and the back button closes an open overlay
 * first.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.HmPage;
import com.hm.cms.component.Metrics;
import com.hm.cms.component.campaign.CampaignContainerModel;
import com.hm.cms.component.campaign.OverlayTextModel;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.divider.CmsDividerItemDecoration;
import com.hm.cms.component.image.ImageCtaView;
import com.hm.cms.component.image.ImageViewModel;
import com.hm.cms.component.image.ProductOverlay;
import com.hm.cms.component.image.ProductOverlayModel;
import com.hm.cms.component.viewproducts.ViewProductsView;
import com.hm.cms.component.viewproducts.ViewProductsViewModel;
import com.hm.cms.view.CmsPageAdapter;
import com.hm.cms.view.LinearLayoutManagerWithSmoothScrollerToItem;
import com.hm.cms.view.OnShouldAdjustScrollPositionListener;
import com.hm.features.inspiration.campaigns.scrollviewer.tasks.ScrollNewPageLoaderTask;
import com.hm.features.store.APIModelToViewModelConversionTask;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.preview.PreviewUtils;
import com.hm.serverlog.ServerLogger;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScrollNewCampaignViewerFragment extends HMFragment implements HMActivity.OnReloadListener, OnShouldAdjustScrollPositionListener,
                                                                           ScrollNewPageLoaderTask.Callback,
                                                                           APIModelToViewModelConversionTask.ConversionListener {

    public static final String EXTRA_CAMPAIGN_API_URL = "campaign_api_url";

    private ScrollNewPageLoaderTask mScrollNewPageLoaderTask;
    private APIModelToViewModelConversionTask mApiModelToViewModelConversionTask;
    /**
     * Holds the last converted components. The adapter also keeps them across view recreation.
     */
    private List<CmsPageComponent> mCmsPageComponents;

    private CmsPageAdapter mCmsPageAdapter;
    private RecyclerView mCampaignPageRecyclerView;
    private ProductOverlay mProductOverlay;
    /**
     * Page metrics from the last loaded page. refreshView reapplies them to each newly created
     * view and overlay.
     */
    private Metrics mMetrics;
    private View.OnClickListener mOnCampaignImageClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter is built here, not in onCreateView, so it outlives view destruction. Its
        // item count later tells onCreateView whether to load or only refresh.
        mCmsPageAdapter = new CmsPageAdapter(getActivity(), null, this, null);

        setOnReloadListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.scroll_new_campaign, container, false);

        mCampaignPageRecyclerView = (RecyclerView) view.findViewById(R.id.scroll_campaign_recycler_view);
        mCampaignPageRecyclerView.setAdapter(mCmsPageAdapter);

        // The overlay is inflated against the container only for layout params, then added to the
        // root RelativeLayout on top of the list.
        mProductOverlay = (ProductOverlay) inflater.inflate(R.layout.product_overlay, container, false);

        // A single listener is shared by every component in the adapter. It branches on the kind
        // of view that was clicked.
        mOnCampaignImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Products take priority over CTAs. Otherwise the CTAs from all teaser texts are
                // counted. For example, two teaser texts with one CTA each give 2, which toggles
                // the drawer. A single CTA navigates directly, and zero CTAs do nothing.
                if (view instanceof ImageCtaView) {
                    ImageCtaView imageCtaView = (ImageCtaView) view;
                    ImageViewModel imageViewModel = imageCtaView.getModel();
                    Collection<OverlayTextModel> teaserTextModels = imageViewModel.getTeaserTextModels();
                    Collection<CtaModel> ctas = getCtas(teaserTextModels);

                    if (!CollectionUtil.isEmpty(imageViewModel.getProducts())) {
                        overlayStateHandler(imageViewModel);
                    } else if (ctas.size() > 1) {
                        imageCtaView.toggleCtaDrawer();
                    } else if (ctas.size() == 1) {
                        Router.gotoLink(ctas.iterator()
                                .next()
                                .getAppLink(), getContext());
                    }
                }

                if (view instanceof ViewProductsView) {

                    ViewProductsView viewProductsView = (ViewProductsView) view;

                    ViewProductsViewModel viewProductsModel = viewProductsView.getModel();

                    viewProductsModel.getViewProductsText();

                    if (!CollectionUtil.isEmpty(viewProductsModel.getProducts())) {
                        overlayStateHandler(viewProductsModel);
                    }
                }
            }
        };

        LinearLayoutManager campaignLayoutManager = new LinearLayoutManagerWithSmoothScrollerToItem(getActivity());
        campaignLayoutManager.setOrientation(LinearLayoutManagerWithSmoothScrollerToItem.VERTICAL);
        mCampaignPageRecyclerView.setLayoutManager(campaignLayoutManager);
        mCampaignPageRecyclerView.addItemDecoration(new CmsDividerItemDecoration(getActivity()));

        mProductOverlay.setVisibility(View.GONE);
        view.addView(mProductOverlay);

        LegalUtil.showOrHideLegalDisclaimer(getActivity(), view, R.id.legal_disclaimer);

        // An empty adapter means nothing has loaded yet, so a spinner is shown and loading starts.
        // A filled adapter is left as it is.
        if (mCmsPageAdapter.getItemCount() < 1) {
            setupLoadingSpinner(view, R.id.scroll_page_loading_spinner);
            showLoadingSpinner();

            loadCampaignComponents();
        } else {
            // restore metrics and update tracking objects
            refreshView();
        }

        return view;
    }

    /**
     * The model is replaced before toggling, so a click on a second image while the overlay is
     * open closes the overlay, which now carries the second image's model.
     */
    private void overlayStateHandler(ProductOverlayModel productOverlayModel) {
        mProductOverlay.setImageViewModel(productOverlayModel);

        if (mProductOverlay.isOverlayOpen()) {
            mProductOverlay.closeOverlay();
        } else {
            mProductOverlay.openOverlay();
        }
    }

    /**
     * Flattens the CTAs of every teaser text into one list, in iteration order.
     */
    private Collection<CtaModel> getCtas(Collection<OverlayTextModel> teaserTextModels) {
        Collection<CtaModel> ctas = new ArrayList<>();
        for (OverlayTextModel overlayTextModel : teaserTextModels) {
            ctas.addAll(overlayTextModel.getCtas());
        }
        return ctas;
    }

    /**
     * The page URL is the preview scheme followed by the API URL argument. Any earlier request is
     * aborted first. Without that argument, an error dialog is shown and the error is logged to
     * the server, and no request is made.
     */
    private void loadCampaignComponents() {

        String campaignApiUrl;

        final Bundle arguments = getArguments();

        if (arguments.containsKey(EXTRA_CAMPAIGN_API_URL)) {
            campaignApiUrl = arguments.getString(EXTRA_CAMPAIGN_API_URL);

            if (mScrollNewPageLoaderTask != null) {
                mScrollNewPageLoaderTask.abort();
            }

            mScrollNewPageLoaderTask = new ScrollNewPageLoaderTask(getActivity(), this, PreviewUtils.getScheme(getActivity()) + campaignApiUrl);
            mScrollNewPageLoaderTask.enqueue();

        } else {
            ErrorDialog.showBasicErrorDialog(getActivity(), Texts.get(getActivity(), "error.no.connection.to.service"));
            final ServerLogger logger = ServerLogger.getLogger(this.getClass());
            logger.error(getContext(), "No url set for this campaign");
        }
    }

    @Override
    public void onCampaignContainerReady(HmPage hmPage) {
        // The callback can arrive after the fragment is detached. It is then ignored, so no views
        // or dialogs are touched.
        if (!isAdded()) {
            return;
        }
        mMetrics = hmPage.getMetrics();

        CampaignContainerModel campaignContainerModel = getCampaignContainerModel(hmPage);
        // The page view is tracked from the metrics even when the page turns out to have no
        // campaign content.
        refreshView();

        if (campaignContainerModel != null) {
            mApiModelToViewModelConversionTask = new APIModelToViewModelConversionTask(this, getContext());
            mApiModelToViewModelConversionTask.execute(campaignContainerModel.getContent());
        } else {
            ErrorDialog.showBasicErrorDialog(getActivity(), Texts.get(getActivity(), "error.no.connection.to.service"));
            ServerLogger logger = ServerLogger.getLogger(this.getClass());
            logger.error(getContext(), "Campaign contains no content");
        }
    }

    /**
     * Runs only once metrics exist. It applies the page id to the adapter and the current overlay,
     * then records a page view, so each view recreation tracks the page again.
     */
    private void refreshView() {
        if (mMetrics != null) {
            mCmsPageAdapter.setProductCampaignId(mMetrics.getPageId());
            mProductOverlay.setProductCampaignId(mMetrics.getPageId());
            trackPageView();
        }
    }

    @Override
    public void onNetworkError() {
        DebugUtils.log("Network error");
        ErrorDialog.showGeneralErrorDialog(getActivity(), false);
    }

    /**
     * Returns the first CampaignContainerModel among the page components. A null page, or a page
     * without one, gives null.
     */
    private CampaignContainerModel getCampaignContainerModel(HmPage hmPage) {
        if (hmPage == null) {
            return null;
        }

        List<CmsApiComponent> modelList = hmPage.getComponents();
        for (Object model : modelList) {
            if (model instanceof CampaignContainerModel) {
                return (CampaignContainerModel) model;
            }
        }
        return null;
    }

    @Override
    public void onModelConversionComplete(List<CmsPageComponent> components) {
        // Components converted after detachment are dropped, which also leaves the adapter empty
        // for the next onCreateView to reload.
        if (!isAdded()) {
            return;
        }
        mCmsPageComponents = components;
        mCmsPageAdapter.setComponents(mCmsPageComponents, mOnCampaignImageClickListener);
        hideLoadingSpinner();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

    /**
     * In-flight work is aborted, and the RecyclerView releases the long-lived adapter, so the
     * adapter does not keep the destroyed view alive. The adapter itself is kept for the next
     * view.
     */
    @Override
    public void onDestroyView() {
        if (mScrollNewPageLoaderTask != null) {
            mScrollNewPageLoaderTask.abort();
        }
        if (mApiModelToViewModelConversionTask != null) {
            mApiModelToViewModelConversionTask.cancel(true);
        }
        if (mCampaignPageRecyclerView != null) {
            mCampaignPageRecyclerView.setAdapter(null);
        }
        if (mProductOverlay != null) {
            mProductOverlay = null;
        }

        mApiModelToViewModelConversionTask = null;
        mCampaignPageRecyclerView = null;

        super.onDestroyView();
    }

    public void trackPageView() {
        // Each missing value falls back to TealiumUtil.TEALIUM_NOT_SET, so a page view is still
        // sent without metrics.
        final String pageId = (mMetrics != null) ? mMetrics.getPageId() : TealiumUtil.TEALIUM_NOT_SET;
        final String categoryId = (mMetrics != null) ? mMetrics.getCategoryId() : TealiumUtil.TEALIUM_NOT_SET;
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory(categoryId);
        pageView.setPageId(pageId);
        TealiumUtil.trackPageView(pageView);
    }

    /**
     * A reload always refetches the page from the arguments, even when content is already shown.
     */
    @Override
    public void onReload() {
        loadCampaignComponents();
    }

    @Override
    public boolean handleBack() {
        // An open product overlay takes the back press. Otherwise default back handling applies.
        if (mProductOverlay.isOverlayOpen()) {
            mProductOverlay.closeOverlay();
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void adjustScrollPositionForItem(int position) {
        // Smooth scrolling here goes through LinearLayoutManagerWithSmoothScrollerToItem, which is
        // set as the layout manager in onCreateView.
        mCampaignPageRecyclerView.smoothScrollToPosition(position);
    }
}
