/*
 * Shows a department or product page as one scrolling RecyclerView of CMS components, with paged
 * product rows when the page has a product list. After onViewCreated, the department navigation is
 * loaded or reused from the static sTinyRefinement cache. onDepartmentNavigationLoaded then picks
 * the current category and calls loadDepartmentPageContent, which fetches the page through
 * DepartmentsPageLoaderTask. APIModelToViewModelConversionTask converts it, and
 * onModelConversionComplete builds the list and hands it to the adapter. reloadProducts replaces
 * the product rows with the first batch, and the scroll listener calls loadMoreProducts to append
 * more near the end. Filter, sort and refine changes update the SearchResult shared through
 * ProductManager and then reload. onDestroyView cancels work and saves ProductManager's state,
 * which the next onViewCreated restores.
 */
package com.hm.features.store.productlisting.cms.departments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.cms.component.CmsApiComponent;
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
import com.hm.cms.component.productlist.ProductCmsViewModel;
import com.hm.cms.component.productlist.ProductListModel;
import com.hm.cms.component.productlist.ProductListingViewModelInserter;
import com.hm.cms.component.productnavigation.DepartmentLinkButtonViewModel;
import com.hm.cms.component.productnavigation.DepartmentNavigationViewModelBuilder;
import com.hm.cms.component.usp.UspUtil;
import com.hm.cms.component.usp.UspViewModel;
import com.hm.cms.view.CmsPageAdapter;
import com.hm.cms.view.LinearLayoutManagerWithSmoothScrollerToItem;
import com.hm.cms.view.OnShouldAdjustScrollPositionListener;
import com.hm.features.store.APIModelToViewModelConversionTask;
import com.hm.features.store.productlisting.ProductListingTitleView;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.cms.productlistcomponent.AsyncProductLoader;
import com.hm.features.store.productlisting.cms.productlistcomponent.ImageLoadingScrollHelper;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.FilterAndSortView;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.FilterAndSortViewModel;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.FilterAndSortViewScrollHelper;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.OnFilterAndSortClickListener;
import com.hm.features.store.productlisting.cms.productlistcomponent.noproducts.NoHitsErrorViewModel;
import com.hm.features.store.productlisting.filter.FilterActivity;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilterActivity;
import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilterManager;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.productlisting.refine.RefinementsResponseParser;
import com.hm.features.store.productlisting.refine.TinyRefinement;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.images.ImageLoader;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.ProductListingPageView;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.dialogs.ErrorDialog;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays a department page. The department navigation (refinement categories) is loaded first, then the
 * CMS page for the department or product path.
 * <p/>
 * When the page contains a product list, products are loaded into it in pages, with filter, sort and
 * refine (category filter) support.
 */
public class DepartmentFragment extends HMFragment implements HMActivity.OnReloadListener, BannerView.InformationDialogListener,
        OnShouldAdjustScrollPositionListener, APIModelToViewModelConversionTask.ConversionListener,
        DepartmentsPageLoaderTask.DepartmentsPageLoadedListener,
        FilterAndSortViewScrollHelper.Listener, OnFilterAndSortClickListener, TealiumPage {

    /**
     * Argument keys read in onCreate; ARG_PRODUCT_PAGE decides whether ARG_SUB_DEPARTMENT_PATH or
     * ARG_SUB_DEPARTMENT_CODE is read, and the other key is ignored.
     */
    public static final String ARG_GROUP_KEY = "arg_group_key";
    public static final String ARG_SUB_DEPARTMENT_CODE = "arg_sub_department_code";
    public static final String ARG_SUB_DEPARTMENT_PATH = "arg_sub_department_path";
    public static final String ARG_PRODUCT_PAGE = "arg_product_item_listing";
    public static final String ARG_DEPARTMENT_CODE = "arg_department_code";
    public static final String ARG_SALE = "arg_sale";
    /**
     * Static fields set outside this class; loadDepartmentPageContent reads them to choose the
     * page title on a department page when sIsCtaItemClick is true.
     */
    public static String sNavigationDepartmentName;
    public static String sStartPageDepartmentName;
    public static boolean sIsCtaItemClick;
    public static boolean sIsMobileEntranceTeaserViewClick;
    /**
     * Only the category filter request code is handled in onActivityResult; after the filter
     * activity, onResume's checkResult looks at the activity's last fragment result instead.
     */
    private static final int REQUEST_CODE_FILTER_ACTIVITY = 456;
    private static final int REQUEST_CODE_CATEGORY_FILTER_ACTIVITY = 457;
    /**
     * Static, so every instance shares the refinement categories last loaded;
     * needToReloadCategories decides whether they can be reused instead of requesting them again.
     */
    private static TinyRefinement sTinyRefinement = new TinyRefinement();
    private static String sLastDepartmentCode;
    private String mDepartmentCode;
    private APIModelToViewModelConversionTask mModelConversionTask;
    /**
     * The single list given to the adapter, the scroll helper and the product inserter;
     * addListHeader, removeNavigationFrom, the inserter and showNoHitsErrorView all change it in
     * place. It survives onDestroyView, so a new view reuses it.
     */
    private List<CmsPageComponent> mCmsPageComponents;
    private RecyclerView mDepartmentsPageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private CmsPageAdapter mCmsPageAdapter;
    private DepartmentOnScrollListener mDepartmentOnScrollListener;
    private FilterAndSortView mOverlayFilterAndSortView;
    private ProductListModel mProductListModel;
    private FilterAndSortViewModel mFilterAndSortViewModel;
    private FilterAndSortViewScrollHelper mFilterAndSortViewScrollHelper;
    /**
     * At most one loader is active: loadMoreProducts and reloadProducts cancel the previous one
     * before starting another.
     */
    private AsyncProductLoader mAsyncProductLoader;
    private ProductListingTitleView mProductListingTitleView;
    private OverlayContainer mOverlayContainer;
    private MenuItem mSearchItem;
    private boolean mSaleDepartment;
    private HmPage mHmPage;
    /**
     * Set true in setupProductListingComponent and false in showNoHitsErrorView; it gates scroll
     * paging and chooses the kind of page view tracked.
     */
    private boolean mPageHasProductListing;
    private boolean mShouldShowRefineButton;
    private CategoryFilterManager mCategoryFilterManager;
    private RefinementCategory mCurrentRefinementCategory;
    private SearchResult mSearchResult;
    /**
     * Keeps the scroll listener from starting another batch while one is in flight.
     */
    private boolean mLoadingProducts;
    private ProductListingViewModelInserter mProductListingViewModelInserter;
    /**
     * Limits the retry without category filters in reloadProducts to one attempt per empty result.
     */
    private boolean mHasRetriedWithoutFilters;
    /**
     * Forces reloadProducts to scroll to the listing after a retry, even when the listing is
     * already visible.
     */
    private boolean mScrollToProducts;
    private String mGroupKey;
    private DepartmentsPageLoaderTask mDepartmentPageLoaderTask;
    private HmRequest mCategoriesRequest;
    private String mInitialSubDepartmentCode;
    private String mInitialSubDepartmentPath;
    /**
     * Snapshot of the static ProductManager taken in onDestroyView and restored in onViewCreated,
     * so a recreated view sees the same search state.
     */
    private ProductManager.State mProductManagerState;
    private boolean mProductPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProductPage = getArguments().getBoolean(ARG_PRODUCT_PAGE);
        //either product path or sub department code can be set but not both at the same time
        if (mProductPage) {
            mInitialSubDepartmentPath = getArguments().getString(ARG_SUB_DEPARTMENT_PATH);
        } else {
            mInitialSubDepartmentCode = getArguments().getString(ARG_SUB_DEPARTMENT_CODE);
        }
        // A non-empty group key switches onViewCreated to group mode, which shows navigation
        // buttons only.
        mGroupKey = getArguments().getString(ARG_GROUP_KEY);
        mSaleDepartment = getArguments().getBoolean(ARG_SALE);
        String departmentCode = getArguments().getString(ARG_DEPARTMENT_CODE);

        // sLastDepartmentCode is static, so it survives across instances. It is replaced only when it
        // is still unset or the argument gives a different, non-null code. A missing argument
        // keeps the code from an earlier fragment.
        if ((sLastDepartmentCode == null) || ((departmentCode != null) && !departmentCode.equals(sLastDepartmentCode))) {
            sLastDepartmentCode = departmentCode;
        }
        mDepartmentCode = sLastDepartmentCode;

        // onCreate continues after the dialog; onViewCreated repeats this check and returns early,
        // so no loading starts.
        if (!isRequiredInitialDataAvailable()) {
            ErrorDialog.showGeneralErrorDialog(getActivity(), true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clearActionBarButtons();
        setOnReloadListener(this);
        View view = inflater.inflate(R.layout.department_fragment, container, false);
        LegalUtil.showOrHideLegalDisclaimer(getActivity(), view, R.id.legal_disclaimer);
        setupLoadingSpinner(view, R.id.department_fragment_loading_spinner);
        mDepartmentsPageRecyclerView = (RecyclerView) view.findViewById(R.id.departments_recyclerview);
        mCmsPageAdapter = new CmsPageAdapter(getActivity(), this, this, this);
        mDepartmentsPageRecyclerView.setAdapter(mCmsPageAdapter);
        mOverlayContainer = (OverlayContainer) view.findViewById(R.id.overlay);
        // mLinearLayoutManager is kept because reloadProducts and the scroll listener read visible
        // positions from it.
        mLinearLayoutManager = new LinearLayoutManagerWithSmoothScrollerToItem(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDepartmentsPageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mDepartmentsPageRecyclerView.addItemDecoration(new CmsDividerItemDecoration(getActivity()));
        mDepartmentOnScrollListener = new DepartmentOnScrollListener();
        mDepartmentsPageRecyclerView.addOnScrollListener(mDepartmentOnScrollListener);
        //set up filter and sort button overlay
        mOverlayFilterAndSortView = (FilterAndSortView) view.findViewById(R.id.departments_filter_and_sort_view);
        // The overlay filter-and-sort view starts hidden with its buttons animated out;
        // FilterAndSortViewScrollHelper later shows it through the activate and animate callbacks.
        mOverlayFilterAndSortView.setButtonsAnimatedOut();
        deactivateFilterAndSortOverlayView();
        mOverlayFilterAndSortView.setOnFilterAndSortClickListener(this);
        mProductListingTitleView = (ProductListingTitleView) view.findViewById(R.id.product_listing_title_view);
        // The view-all action can scroll only after a filter-and-sort component has been found,
        // because the target index comes from the scroll helper.
        mCmsPageAdapter.setViewAllListener(() -> {
            if (mFilterAndSortViewScrollHelper != null) {
                scrollToPosition();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CATEGORY_FILTER_ACTIVITY) {
            handleCategoryFilterActivityResult(resultCode, data);
        }
    }

    /**
     * Check what the result was like, if we closed the filtering activity.
     */
    public void checkResult() {
        // When MainActivity's last fragment result equals 8, the filter text and product count are
        // refreshed and the first batch of products is requested again.
        int alreadyHandledValue = 8;
        if (((MainActivity) mActivity).getLastFragmentResult() == alreadyHandledValue) {
            showHideActiveFiltersText();
            mProductListingTitleView.setProductCount(mSearchResult.getProductCount());
            reloadProducts();
        }
    }

    private SearchResult createSearchResultForDepartments(final String categories) {
        final SearchResult searchResult = SearchResult.newSearchResult();
        // Use an empty refinement; the categories are passed through the override instead.
        searchResult.setRefinement(new Refinement());
        // The product request is driven by this override string, e.g. categories "abc" gives
        // "categories=abc" followed by the formatted tail resource with "true".
        searchResult.setCategoriesAndFilterOverride("categories=" + categories + getString(R.string.url_products_display_conceal_categories_tail, "true"));
        return searchResult;
    }

    private void loadDepartmentPageContent() {
        // Title choice: with no current category the title is cleared; on a product page, or when
        // sIsCtaItemClick is false, it is the category's name; otherwise it is the start-page name
        // after a teaser click and the navigation name after any other click.
        if (mProductListingTitleView != null) {
            if (mCurrentRefinementCategory != null) {
                if (!mProductPage && sIsCtaItemClick){
                    if(sIsMobileEntranceTeaserViewClick){
                        mProductListingTitleView.setPageTitle(sStartPageDepartmentName);
                    }else {
                        mProductListingTitleView.setPageTitle(sNavigationDepartmentName);
                    }
                } else {
                    mProductListingTitleView.setPageTitle(mCurrentRefinementCategory.getName());
                }
            } else {
                mProductListingTitleView.setPageTitle(null);
            }
        }
        // Components kept from an earlier view are rebuilt at once without a network request; this
        // happens when the view is recreated for the same fragment.
        if (mCmsPageComponents != null && !mCmsPageComponents.isEmpty()) {
            onModelConversionComplete(mCmsPageComponents);
        } else {
            //no components loaded yet, so we have to fetch the data to load the page
            mDepartmentPageLoaderTask = new DepartmentsPageLoaderTask(getContext());
            // A product page loads by sub-department path, a department page by department code;
            // the result arrives in onDepartmentLoadingComplete.
            if(mProductPage){
                mDepartmentPageLoaderTask.loadProductsPageData(mInitialSubDepartmentPath, this);
            }else {
                mDepartmentPageLoaderTask.loadDepartmentPageData(mDepartmentCode, this);
            }
        }
    }

    /**
     * Prefers the headline's index and falls back to the filter-and-sort view's index; a negative
     * index means the item is not in the list, and if both are negative nothing scrolls.
     */
    private void scrollToPosition() {
        int scrollPosition = mFilterAndSortViewScrollHelper.getHeadlineViewIndexInList();
        if (scrollPosition >= 0) {
            mDepartmentsPageRecyclerView.smoothScrollToPosition(scrollPosition);
            return;
        }
        scrollPosition = mFilterAndSortViewScrollHelper.getFilterAndSortViewIndexInList();
        if (scrollPosition >= 0) {
            mDepartmentsPageRecyclerView.smoothScrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isRequiredInitialDataAvailable()) {
            return;
        }

        //If there is a saved state.
        if (mProductManagerState != null){
            // Restores the global product search state saved when the previous view was destroyed,
            // so rows kept by the inserter match ProductManager again.
            ProductManager.restoreState(mProductManagerState);
        }

        if (isGroupMode()) {
            // Group mode shows only navigation buttons for the children found under the group key,
            // with no spinner, CMS page or product loading.
            List<RefinementCategory> refinements = TinyRefinement.getChildren(getStoredRefinementCategory(), mGroupKey);
            mCmsPageAdapter.setComponents(DepartmentNavigationViewModelBuilder.buildDepartmentViewModels(getActivity(), refinements));
        } else {
            // The spinner stays visible until onModelConversionComplete hides it.
            showLoadingSpinner();
            loadDepartmentNavigation();
        }
    }

    private boolean isGroupMode() {
        return !TextUtils.isEmpty(mGroupKey);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the toolbar is locked the menu is left untouched and mSearchItem stays unset.
        if (OptionsMenuUtils.isToolbarLocked()) {
            return;
        }

        inflater.inflate(R.menu.department_listing_menu, menu);
        mSearchItem = menu.findItem(R.id.menu_item_search);
        // The search item takes its title from the navigation configuration and routes to the
        // search landing link with an empty bundle.
        if (NavigationParser.hasActionButton(getString(R.string.router_link_search))) {
            mSearchItem.setTitle(NavigationParser.getActionbarItem(getString(R.string.router_link_search)).getTitle());
            mSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Bundle bundle = new Bundle();
                    Router.gotoLink(getActivity().getString(R.string.router_link_search_landing), bundle, getActivity());
                    return true;
                }
            });
        } else { //If there is no search action, this button is hidden and disabled.
            mSearchItem.setVisible(false);
            mSearchItem.setEnabled(false);
        }
        MenuItem bag = menu.findItem(R.id.menu_item_bag);
        OptionsMenuUtils.setBagActionButton(bag, mActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resetting mLoadingProducts lets a new view start loading; the spinner is cleared here,
        // before mCmsPageAdapter is set to null, because setLoadingSpinnerOnLastItemVisible
        // notifies the adapter.
        if (mAsyncProductLoader != null) {
            mAsyncProductLoader.cancel();
            mAsyncProductLoader = null;
            mLoadingProducts = false;
            setLoadingSpinnerOnLastItemVisible(false);
        }
        if (mCategoriesRequest != null) {
            mCategoriesRequest.cancel();
            mCategoriesRequest = null;
        }
        if (mDepartmentPageLoaderTask != null) {
            mDepartmentPageLoaderTask.cancel();
            mDepartmentPageLoaderTask = null;
        }
        if (mModelConversionTask != null) {
            mModelConversionTask.cancel();
            mModelConversionTask = null;
        }
        setOnReloadListener(null);
        if (mDepartmentsPageRecyclerView != null) {
            // Detaching the adapter and the scroll listener stops the recycler from calling into
            // this fragment after its view is gone.
            mDepartmentsPageRecyclerView.setAdapter(null);
            if (mDepartmentOnScrollListener != null) {
                mDepartmentsPageRecyclerView.removeOnScrollListener(mDepartmentOnScrollListener);
                mDepartmentOnScrollListener = null;
            }
        }
        mOverlayFilterAndSortView = null;
        mDepartmentsPageRecyclerView = null;
        mLinearLayoutManager = null;
        mCmsPageAdapter = null;
        mProductListingTitleView = null;
        // The current ProductManager request is aborted before its state is captured for the next
        // onViewCreated.
        ProductManager.abortCurrent();
        //Save the state of the product manager.
        mProductManagerState = ProductManager.getState();
    }

    private void sendEsalesTicket(RefinementCategory refinementCategory) {
        // Nothing is sent when there is no category or it has no ticket id.
        if (refinementCategory != null && refinementCategory.getTicketId() != null) {
            EsalesTrackTokenUtil.getInstance(mActivity).trackTicketId(refinementCategory.getTicketId());
        }
    }

    @Override
    public void onReload() {
        // Reloading reruns the whole chain: navigation, then page content, then conversion and
        // products.
        loadDepartmentNavigation();
    }

    private boolean needToReloadCategories() {
        // Yes, if there is no current category
        if (mCurrentRefinementCategory == null) {
            RefinementCategory storedRefinementCategory = getStoredRefinementCategory();
            // Yes, if we have no stored category or a top category

            return (storedRefinementCategory == null) || storedRefinementCategory.isTopCategory();
        }
        return false;
    }

    private void loadDepartmentNavigation() {
        if (needToReloadCategories()) {
            RefinementsResponseParser refinementsResponseParser = new RefinementsResponseParser(getContext());
            // Requests the categories for mDepartmentCode; the parser is kept locally so the
            // callback can read the parsed categories from it.
            mCategoriesRequest = new HmRequest.Builder(getContext())
                    .get()
                    .service(WebService.Service.PRODUCTS_CATEGORIES)
                    .serviceArguments(getString(R.string.categories_url_tail, mDepartmentCode))
                    .parser(refinementsResponseParser)
                    .create();
            mCategoriesRequest.enqueue(response -> {
                // The reference is cleared first so onDestroyView does not cancel a request that
                // has already answered.
                mCategoriesRequest = null;
                Collection<RefinementCategory> refinements = refinementsResponseParser.getRefinementCategories();
                onDepartmentNavigationLoaded(refinements);
            });
        } else {
            // The cache is also reused when a category is already set, for example on onReload
            // after a successful load.
            onDepartmentNavigationLoaded(sTinyRefinement.getRefinementCategories());
        }
    }

    private boolean isRequiredInitialDataAvailable() {
        // On a department page, group mode needs no other argument; otherwise a department page
        // needs a department code and a product page needs a sub-department path.
        if (!mProductPage && isGroupMode()) {
            return true;
        }

        if (!mProductPage && (mDepartmentCode == null)) {
            DebugUtils.warn("Opening fragment for department page, but not providing a department");
            return false;
        }

        if (mProductPage && (mInitialSubDepartmentPath == null)) {
            DebugUtils.warn("Opening fragment for product page, but not providing a path to the department");
            return false;
        }

        return true;
    }

    @Override
    public void onDepartmentLoadingComplete(HmPage hmPage, HmResponse response) {
        // The loader answers asynchronously, so the fragment may already be detached; such late
        // results are dropped.
        if (!isAdded()) {
            return;
        }

        if (hmPage != null) {
            mHmPage = hmPage;
            // The current category is passed to the conversion, which reports back through
            // onModelConversionComplete.
            mModelConversionTask = new APIModelToViewModelConversionTask(DepartmentFragment.this, mCurrentRefinementCategory, getContext());
            mModelConversionTask.execute(hmPage.getComponents());
        } else {
            boolean isResourceNotFound = response.isResourceNotFound();
            // A not-found page removes the reload listener, so the activity has no reload callback
            // into this fragment.
            if (isResourceNotFound) {
                setOnReloadListener(null);
            }
            ErrorDialog.showGeneralErrorDialog(getActivity(), isResourceNotFound);
        }
    }

    @Override
    public void onModelConversionComplete(List<CmsPageComponent> cmsPageComponents) {
        if (!isAdded()) {
            return;
        }

        // Order matters: the header goes in first and product listing setup reads the final
        // indices. Removing navigation shifts positions, so the scroll helper's filter-and-sort
        // index is recalculated afterwards.
        mCmsPageComponents = cmsPageComponents;
        OverlayUtil.addOverlay(mHmPage, mOverlayContainer);
        addListHeader();
        setupProductListingComponent(mHmPage.getComponents(), cmsPageComponents);

        //On a top-level product page the department navigation is removed.
        if (mProductPage && mCurrentRefinementCategory != null && mCurrentRefinementCategory.isTopCategory()) {
            mCmsPageComponents = removeNavigationFrom(mCmsPageComponents);
            mFilterAndSortViewScrollHelper.recalculateFilterAndSortViewIndexInList();
        }

        // The ProductListingViewModelInserter can be null when no products for current category.
        mCmsPageAdapter.setComponents(mCmsPageComponents);
        mCmsPageAdapter.resetComponentTrackedState();
        hideLoadingSpinner();

        // With a product list, the page view is tracked here only when rows already exist, as when
        // a view is recreated; otherwise reloadProducts tracks it once its batch answers.
        if (mPageHasProductListing) {
            boolean needToTrackPageView = mProductListingViewModelInserter.getNumberOfInsertedProducts() > 0;
            if (needToTrackPageView) {
                trackPageView(mHmPage.getMetrics());
            }
        } else {
            trackPageView(mHmPage.getMetrics());
        }
    }

    private List<CmsPageComponent> removeNavigationFrom(List<CmsPageComponent> components) {
        // The iterator removes in place without a ConcurrentModificationException and returns the
        // same list object, so other holders of the list see the change.
        final ListIterator<CmsPageComponent> iterator = components.listIterator();
        while (iterator.hasNext()) {
            final CmsPageComponent component = iterator.next();
            if (component instanceof DepartmentLinkButtonViewModel) {
                iterator.remove();
            }
        }
        return components;
    }

    private void addListHeader() {
        //The usp-module is not always included in our product list cms modules, so it is added here.

        //Only add it when there are components and the first component is not already a header.
        if (!CollectionUtil.isEmpty(mCmsPageComponents) && !(mCmsPageComponents.get(0) instanceof CmsListHeader)) {
            final UspViewModel usp = new UspViewModel();
            usp.setUspModels(UspUtil.getUspModels(getContext()));
            mCmsPageComponents.add(0, usp);
        }
    }

    @Override
    public void onInformationBannerClick(BannerViewModel bannerViewModel) {
        BannerInformationDialogFragment.openInformationBannerFragment(bannerViewModel, getFragmentManager());
    }

    @Override
    public void adjustScrollPositionForItem(int urlPosition) {
        mDepartmentsPageRecyclerView.smoothScrollToPosition(urlPosition);
    }

    private void setupProductListingComponent(List<CmsApiComponent> apiComponents, List<CmsPageComponent> viewComponents) {
        //search list of component and set up product list if present. create FilterAndSortComponent model too.
        mProductListModel = null;
        for (int index = 0; index < apiComponents.size(); index++) {
            if (apiComponents.get(index).getType() == CmsApiComponent.ApiComponentType.ProductListModel) {
                mProductListModel = (ProductListModel) apiComponents.get(index);
                break;
            }
        }
        for (int index = 0; index < viewComponents.size(); index++) {
            if (viewComponents.get(index).getType() == CmsPageComponent.ViewComponentType.ProductListingFilterAndSortView) {
                mFilterAndSortViewModel = (FilterAndSortViewModel) viewComponents.get(index);
                break;
            }
        }
        if (mFilterAndSortViewModel != null) {
            // The helper watches mCmsPageComponents through the layout manager and calls back into
            // this fragment to show, hide and animate the overlay buttons.
            mFilterAndSortViewScrollHelper = new FilterAndSortViewScrollHelper(getContext(), mLinearLayoutManager, mCmsPageComponents, this);
            //only show the refine button when sub-departments can be shown
            mFilterAndSortViewModel.setRefineButtonVisibility(mShouldShowRefineButton ? View.VISIBLE : View.GONE);
        } else {
            mFilterAndSortViewScrollHelper = null;
        }
        if (mProductListModel != null) {
            mPageHasProductListing = true;
            // Created once per fragment instance, so its inserted-product count survives view
            // recreation and stops a second initial load.
            if (mProductListingViewModelInserter == null) {
                mProductListingViewModelInserter = new ProductListingViewModelInserter(getContext(), mSaleDepartment, viewComponents);
            }

            // Created once and registered with ProductManager; later sort and category changes
            // mutate this same object before reloading.
            if (mSearchResult == null) {
                mSearchResult = createSearchResultForDepartments(mProductListModel.getCategories());
                ProductManager.setSearchResult(mSearchResult);
            }
            // Products are requested only when no rows are present yet; on a recreated view the
            // existing rows are kept.
            if (mProductListingViewModelInserter.getNumberOfInsertedProducts() == 0) {
                reloadProducts();
            }
            mProductListingTitleView.setProductCount(mSearchResult.getProductCount());
            showHideActiveFiltersText();
        }
    }

    // --- Product loading ---

    private void loadMoreProducts() {
        mLoadingProducts = true;
        if (mAsyncProductLoader != null) {
            mAsyncProductLoader.cancel();
        }

        // The second argument is offset plus 32, matching reloadProducts' (0, 32) for the first
        // batch; for example, 64 inserted products request (64, 96).
        final int offset = mProductListingViewModelInserter.getNumberOfInsertedProducts();
        final int limit = offset + 32;
        setLoadingSpinnerOnLastItemVisible(true);
        mAsyncProductLoader = new AsyncProductLoader(getContext());
        mAsyncProductLoader.requestProducts(offset, limit, new AsyncProductLoader.Callback() {

            @Override
            public void onRequestCompleted(List<Product> products) {
                // A null or empty batch returns without touching the list or the spinner.
                if (products == null || products.isEmpty()) {
                    return;
                }
                setLoadingSpinnerOnLastItemVisible(false);

                // The adapter count is sampled before and after adding rows to notify only the new
                // range; for example, 40 items growing to 48 notifies (40, 8).
                final int startInserted = mCmsPageAdapter.getItemCount();
                mProductListingViewModelInserter.addProductsToCmsComponentList(products);
                final int endInserted = mCmsPageAdapter.getItemCount();
                mLoadingProducts = false;

                mCmsPageAdapter.notifyItemRangeInserted(startInserted, endInserted - startInserted);
            }
        });
    }

    private void reloadProducts() {
        mLoadingProducts = true;
        if (mAsyncProductLoader != null) {
            mAsyncProductLoader.cancel();
        }

        mAsyncProductLoader = new AsyncProductLoader(getContext());
        // The first batch always starts at 0 and replaces every existing product row, which is why
        // callers clear ProductManager before a new sort or filter.
        mAsyncProductLoader.requestProducts(0, 32, new AsyncProductLoader.Callback() {

            @Override
            public void onRequestCompleted(List<Product> products) {
                //Always delete the old products.
                mProductListingViewModelInserter.removeAllProductRows();
                if ((products == null) || products.isEmpty()) {
                    // If category filters gave no products, ProductManager is cleared, the filter
                    // text is removed and the load is retried once. mHasRetriedWithoutFilters
                    // stops a second retry, and mScrollToProducts brings the listing into view
                    // afterwards.
                    if (mCategoryFilterManager != null && mCategoryFilterManager.hasSelectedCategories() && !mHasRetriedWithoutFilters) {
                        //We should try again: Since this time, we did apply filters and there were none that matched our request.
                        ProductManager.clear();
                        mFilterAndSortViewModel.setFilterDisplayText(null);
                        mOverlayFilterAndSortView.loadModel(mFilterAndSortViewModel);
                        mScrollToProducts = true;
                        mHasRetriedWithoutFilters = true;
                        reloadProducts();
                    } else {
                        //We really have no products - show the no hits error view.
                        showNoHitsErrorView();
                    }
                    // The page view is tracked even when no products were found.
                    trackPageView(mHmPage.getMetrics());
                } else {
                    // Clearing the retry flag after a success lets a later empty filtered result
                    // retry again.
                    mLoadingProducts = false;
                    mHasRetriedWithoutFilters = false;
                    mProductListingViewModelInserter.addProductsToCmsComponentList(products);
                    mProductListingTitleView.setProductCount(mSearchResult.getProductCount());
                    //scroll to list if list is not visible
                    int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int listPosition = mFilterAndSortViewScrollHelper.getFilterAndSortViewIndexInList();
                    if (firstVisibleItem > listPosition || mScrollToProducts) {
                        mScrollToProducts = false;
                        if (firstVisibleItem - listPosition < 10) {
                            mLinearLayoutManager.smoothScrollToPosition(mDepartmentsPageRecyclerView, null, listPosition);
                        } else {
                            mLinearLayoutManager.scrollToPosition(listPosition);
                        }
                    }
                    trackPageView(mHmPage.getMetrics());
                }

                // Notify the adapter.
                mCmsPageAdapter.notifyDataSetChanged();
            }
        });
    }

    public String getDepartmentCode() {
        return mDepartmentCode;
    }

    @Override
    public void onRefineButtonClicked() {
        startCategoryFilterActivity();
    }

    @Override
    public void onFilterButtonClicked() {
        final Intent intent = new Intent(mActivity, FilterActivity.class);
        // The filter activity's result is not read in onActivityResult; checkResult picks it up in
        // onResume.
        intent.putExtra("arg_search_items_filtering", false);
        startActivityForResult(intent, REQUEST_CODE_FILTER_ACTIVITY);
        final int noExitTransition = -1;
        mActivity.overridePendingTransition(R.anim.activity_pop_up_open, noExitTransition);
    }

    @Override
    public void onSortOptionSelected(SearchResult.SortOrder sortOrder) {
        // The sort order goes onto the shared search result, the overlay is redrawn, and the old
        // results are cleared before the first batch is requested again.
        mSearchResult.setSortOrder(sortOrder);
        mOverlayFilterAndSortView.loadModel(mFilterAndSortViewModel);
        //need to clear the old results
        ProductManager.clear();
        reloadProducts();
    }

    @Override
    public void activateFilterAndSortOverlayView() {
        // Called by the scroll helper; visibility is changed only when it differs.
        if (mOverlayFilterAndSortView.getVisibility() != View.VISIBLE) {
            mOverlayFilterAndSortView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deactivateFilterAndSortOverlayView() {
        if (mOverlayFilterAndSortView.getVisibility() != View.GONE) {
            mOverlayFilterAndSortView.setVisibility(View.GONE);
        }
    }

    @Override
    public void animateButtonsOut() {
        mOverlayFilterAndSortView.animateButtonsOut();
    }

    @Override
    public void animateButtonsIn() {
        mOverlayFilterAndSortView.animateButtonsIn();
    }

    private void onDepartmentNavigationLoaded(Collection<RefinementCategory> refinementCategories) {
        if (!isAdded()) {
            return;
        }

        if (refinementCategories != null) {
            // The categories go into the static cache, so later fragments and reloads can reuse
            // them.
            sTinyRefinement.setRefinementCategories(refinementCategories);
            mCurrentRefinementCategory = getStoredRefinementCategory();

            // The refine button is offered only outside the "sale" path and when the current
            // category has several children. An existing CategoryFilterManager is kept, so its
            // selection survives a navigation reload.
            if (!isInSaleDepartment() && (mCurrentRefinementCategory != null)) {
                if (mCurrentRefinementCategory.hasMultipleChildren()) {
                    mShouldShowRefineButton = true;
                    if (mCategoryFilterManager == null) {
                        mCategoryFilterManager = new CategoryFilterManager(mCurrentRefinementCategory.getChildren());
                    }
                }
            }

            // The view model exists already when navigation is reloaded after the page was built;
            // on the first load setupProductListingComponent applies the same visibility.
            if (mFilterAndSortViewModel != null) {
                mFilterAndSortViewModel.setRefineButtonVisibility(mShouldShowRefineButton ? View.VISIBLE : View.GONE);
            }
        }
        // Page content is loaded even when no categories arrived, and then
        // mCurrentRefinementCategory keeps its earlier value.
        loadDepartmentPageContent();
        sendEsalesTicket(mCurrentRefinementCategory);
    }

    private boolean isInSaleDepartment() {
        if ((mCurrentRefinementCategory == null) || StringUtils.isEmpty(mCurrentRefinementCategory.getPath())) {
            return false;
        }
        // Only an exact path of "sale" counts; a null or empty path returns false.
        return mCurrentRefinementCategory.getPath().equals("sale");
    }

    private RefinementCategory getStoredRefinementCategory() {
        // Lookup order: the sub-department path if set, then the sub-department code as an id,
        // then the top refinement named by the department code.
        if (mInitialSubDepartmentPath != null){
            return sTinyRefinement.getRefinementCategoryFromPath(mInitialSubDepartmentPath);
        } else {
            return mInitialSubDepartmentCode != null ? sTinyRefinement.getRefinementCategoryFromId(mInitialSubDepartmentCode) :
                    sTinyRefinement.getInitialTopRefinementFromName(mDepartmentCode);
        }
    }

    /**
     * Set the loading spinner on the last item to visible in last row.
     *
     * @param show if we should show the loading spinner or not.
     */
    public void setLoadingSpinnerOnLastItemVisible(boolean show) {
        // Only a trailing product row can show the spinner; any other last component leaves the
        // list unchanged.
        if (mCmsPageComponents.size() > 0 && mCmsPageComponents.get(mCmsPageComponents.size() - 1).getType() == CmsPageComponent.ViewComponentType.ProductListingRow) {
            ((ProductCmsViewModel) mCmsPageComponents.get(mCmsPageComponents.size() - 1)).setShowLoadingSpinner(show);
            mCmsPageAdapter.notifyItemChanged(mCmsPageComponents.size() - 1);
        }
    }

    private void showHideActiveFiltersText() {
        // Reads the search result registered with ProductManager and updates both the in-list
        // filter-and-sort model and the overlay copy, then redraws the in-list row.
        SearchResult searchResult = ProductManager.getSearchResult();
        if (searchResult != null) {
            FilterCollection filterCollection = searchResult.getFilterCollection();
            if (filterCollection != null) {
                String displayText = filterCollection.getActiveFiltersAsString();
                mFilterAndSortViewModel.setFilterDisplayText(displayText);
                mOverlayFilterAndSortView.loadModel(mFilterAndSortViewModel);
                mCmsPageAdapter.notifyItemChanged(mFilterAndSortViewScrollHelper.getFilterAndSortViewIndexInList());
            }
        }
    }

    private void trackPageView(Metrics metrics) {
        if (metrics == null) {
            return;
        }
        TealiumPageView pageView;
        // A product-listing page view carries the search result's data; pages without a listing,
        // or whose listing was replaced by the no-hits view, send a plain page view.
        if (mPageHasProductListing && mSearchResult != null) {
            pageView = new ProductListingPageView();
            ((ProductListingPageView) pageView).setAdditionalData(mSearchResult);
        } else {
            pageView = new TealiumPageView();
        }
        pageView.setPageId(metrics.getPageId());
        pageView.setPageCategory(metrics.getCategoryId());
        TealiumUtil.trackPageView(pageView);
    }

    @Override
    protected int getWindowSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Drives overlay state, image loading and product paging from the list's scroll events.
     */
    private class DepartmentOnScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Number of items before the end at which the next batch is requested.
         */
        private static final int VISIBLE_THRESHOLD = 2;
        ImageLoadingScrollHelper mImageLoadingScrollHelper;

        public DepartmentOnScrollListener() {
            mImageLoadingScrollHelper = new ImageLoadingScrollHelper(ImageLoader.getInstance(getContext()));
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (mFilterAndSortViewScrollHelper != null) {
                mFilterAndSortViewScrollHelper.onScrollStateChanged(newState);
            }
            boolean isScrolledStateIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            if (isScrolledStateIdle || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mImageLoadingScrollHelper.onScrollStateChangedToIdleOrDragging();
            }

            // The overlay changes state when a scroll starts settling or dragging, and only when
            // an overlay exists.
            if (mOverlayContainer != null && !mOverlayContainer.isEmpty()) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mOverlayContainer.changeOverlayState();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mOverlayContainer.changeOverlayState();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // dy greater than 0 means the content moves up, so the overlay is told it is not
            // scrolled up; dy of 0 leaves it unchanged.
            if (dy > 0) { //scrolling down so we scrolling list up
                mOverlayContainer.setScrolledUp(false);
            } else if (dy < 0) { //scrolling up so we scrolling list down
                mOverlayContainer.setScrolledUp(true);
            }

            if (!mPageHasProductListing) { //we don't need to be notified about more products.
                return;
            }

            final int visibleItemCount = mDepartmentsPageRecyclerView.getChildCount();
            final int totalItemCount = mLinearLayoutManager.getItemCount();
            final int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            mImageLoadingScrollHelper.onScroll(firstVisibleItem);

            // Near the end when the items not visible are at most the first visible position plus
            // 2; for example, total 100, visible 8 and first 90 give 92 ≤ 92, so more products
            // load.
            final boolean shouldLoadDataBecauseEndIsNear = totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD;

            // More products exist while the inserted count is below ProductManager's total count.
            final boolean hasMoreProductsToLoad = mProductListingViewModelInserter.getNumberOfInsertedProducts()
                    < ProductManager.getProductCount(getContext());
            if (!mLoadingProducts && shouldLoadDataBecauseEndIsNear && hasMoreProductsToLoad) {
                loadMoreProducts();
            }

            if (mFilterAndSortViewScrollHelper != null) {
                mFilterAndSortViewScrollHelper.onScroll(dx, dy);
            }
        }
    }

    private void startCategoryFilterActivity() {
        // The category filter manager goes to the activity and comes back as a Serializable extra
        // through onActivityResult.
        CategoryFilterActivity.startActivityForResult(mCategoryFilterManager, getContext(), this, REQUEST_CODE_CATEGORY_FILTER_ACTIVITY);
    }

    private void handleCategoryFilterActivityResult(int resultCode, Intent data) {
        // Results are accepted on OK, or on cancel when data is present; the returned manager
        // replaces the current one only if the extra has the right type.
        if (resultCode == Activity.RESULT_OK || (resultCode == Activity.RESULT_CANCELED && data != null)) {
            Serializable serializable = data.getSerializableExtra("category_filter_manager");
            if (serializable instanceof CategoryFilterManager) {
                mCategoryFilterManager = (CategoryFilterManager) serializable;
                applyCategoryFilters();
            }
        }
    }

    private void applyCategoryFilters() {
        // Only the selected children of the current category are set on the refinement, then old
        // results are cleared and the first batch is requested again.
        mSearchResult.getRefinement().setMultipleCategories(mCategoryFilterManager.getSelectedCategories(mCurrentRefinementCategory.getChildren()));

        //need to clear the old results
        ProductManager.clear();
        reloadProducts();
    }

    private void showNoHitsErrorView() {
        // The filter-and-sort component is replaced at the same index by the no-hits view, which
        // stops scroll paging. Nothing changes when the index is negative, and the adapter is
        // refreshed by reloadProducts' notifyDataSetChanged.
        int viewPosition = mFilterAndSortViewScrollHelper.getFilterAndSortViewIndexInList();
        if (viewPosition >= 0) {
            mCmsPageComponents.remove(viewPosition);

            NoHitsErrorViewModel noHitsErrorViewModel = new NoHitsErrorViewModel(mProductListModel);
            mCmsPageComponents.add(viewPosition, noHitsErrorViewModel);
            mPageHasProductListing = false;
        }
    }
}
