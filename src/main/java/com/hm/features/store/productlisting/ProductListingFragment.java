/*
 * Shows a paged grid of products for either a typed search or a category or deep-link browse,
 * together with filter, sort and refine controls, corrected-phrase and suggestion headers, a
 * zero-results message and a strip of recommended products. onCreate picks the mode from the
 * arguments. onCreateView either reuses the cached view or inflates a new one, and decides whether
 * a fresh request is needed. requestProducts starts the static background loader, whose result
 * comes back through onProductsLoaded to fill the adapter and update the headers. The query lives
 * in a SearchResult shared through ProductManager, which the sort, refine and filter screens also
 * read and change, so this fragment keeps its own mSearchResult and installs it again as the
 * shared one on a new request. A scroll listener pages in more products and slides the header away
 * and back.
 */
package com.hm.features.store.productlisting;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.DeepLink;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.cms.productlistcomponent.ImageLoadingScrollHelper;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.SortOrderSpinner;
import com.hm.features.store.productlisting.filter.FilterActivity;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.refine.RefinementActivity;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.productlisting.search.ProductListingFilterAndSortView;
import com.hm.features.store.products.GiftCardProduct;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.images.ImageLoader;
import com.hm.merch.recommended.RecommendProductAdapter;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.ProductListingPageView;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.AppIndexUtil;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SearchHistoryStorage;
import com.hm.utils.SearchTerm;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.TrueTypeTextView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Show list of products based on search query or based on browse entry
 */
public class ProductListingFragment extends HMFragment implements HMActivity.OnReloadListener, ProductManager.OnErrorParsedListener, TealiumPage {

    public static final String IMAGE_LOADING_TAG = "IMAGE_LOADING_TAG";
    /**
     * Argument keys read in onCreate and onCreateView: a link tail marks an internal link, the
     * deep link supplies a fallback title through its term parameter, and the sale flag is passed
     * on to the adapter.
     */
    public static final String ARG_LINK_TAIL = "com.hm.features.store.productlisting.productlistingactivity.arg_link_tail";
    public static final String ARG_DEEP_LINK = "com.hm.features.store.productlisting.productlistingactivity.arg_deep_link";
    public static final String ARG_SALE = "com.hm.features.store.productlisting.productlistingactivity.arg_sale";
    /**
     * The value under this key is passed to page-view tracking, and the value Category Search (in
     * any case) keeps the search out of the saved history.
     */
    public static final String SEARCH_TYPE_TITLE = "search_type";
    /**
     * Required argument: true means browse mode and false means search mode; onCreate finishes the
     * fragment when the key is missing.
     */
    public static final String ARG_PRODUCT_ITEM_LISTING = "com.hm.features.store.productlisting.product_item_listing";

    /**
     * Matches two digits, an optional hyphen and four digits, so 12-3456 and 123456 match but
     * 1234567 does not; a search that matches and returns exactly one product opens that product
     * directly.
     */
    private static final Pattern ARTICLE_NUMBER = Pattern.compile("^\\d{2}-?\\d{4}$");

    ImageLoader mImageLoader;

    private GridView mGrid;
    /**
     * Only one load runs at a time: requestProducts cancels the previous task before storing a new
     * one, and onStop cancels it together with the ProductManager request.
     */
    private static ProductListingProductsLoader sTask;//Shared between instances
    private ProductListingAdapter mAdapter;
    private ProductListingTitleView mProductListingTitleView;

    private View mHeaderContainer;
    private View mActiveFiltersView;

    private View mCorrectedHeader;
    private View mSuggestionHeader;
    private View mZeroResultsHeader;
    private ProductListingFilterAndSortView mProductListingFilterAndSortView;

    private LinearLayout mPRAContainer;
    private RecommendProductAdapter mRecommendProductAdapter;
    private TrueTypeTextView mPRATitle;

    private Context mContext;

    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private OnSearchScrollListener mOnScrollListener;
    private com.google.firebase.appindexing.Action mAppIndexAction;

    /**
     * True in search mode, as the negation of the ARG_PRODUCT_ITEM_LISTING argument; it controls
     * view reuse, the title, the empty message and where the sort order is stored.
     */
    private boolean mIsForSearchApi;

    /**
     * Set by the header slide animations when they end; handleSuccessfulProductRequest shows the
     * filter and sort view only while this is false, and a new request resets it.
     */
    private boolean mIsHeaderHidden = false;
    /**
     * Title shown above the grid: the quoted search phrase, the current refinement category name,
     * or the decoded deep-link term; it is also the bold part of the zero-results message.
     */
    private String mDepartmentName;
    private String mSearchString;
    private String mSearchTypeTitle;
    /**
     * Total count reported by ProductManager after each load; the scroll listener requests more
     * pages only while the adapter holds fewer items than this.
     */
    private int mTotalProducts;
    private boolean mSale;
    /**
     * Link tail from the arguments; in browse mode it becomes the new SearchResult's override and
     * makes this an internal link, and parseCategory reads a category from it.
     */
    private String mCategoriesAndFilterOverrideString;
    private boolean mIsInternalLink;
    /**
     * False while a load is in flight (set by requestProducts), true after a successful load or
     * once the view is destroyed; onScroll checks it so that paging does not start a second
     * request.
     */
    private boolean mTaskComplete = false;
    /**
     * Page size; createProductListingAdapter rounds it down to a multiple of the column count so
     * that each page fills whole rows.
     */
    private int mUpdateSize = 32;
    /**
     * This fragment's own query state, compared by identity with ProductManager's shared result to
     * detect that another screen replaced it.
     */
    private SearchResult mSearchResult;
    /**
     * Grid state saved in onDestroyView and restored when onCreateView reuses the cached view
     * without a new request.
     */
    private Parcelable mScrollState;
    private boolean mUpdateFiltersWhenLoaded = false;


    /**
     * Reads the mode and query from the arguments before any view exists, and assumes arguments
     * were set. Search mode clears the shared SearchResult so that the previous query is not
     * reused. Browse mode either marks an internal link when a link tail is present or adopts the
     * shared SearchResult that another screen prepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        mImageLoader = ImageLoader.getInstance(mContext);

        // Without this key the mode cannot be decided, so the fragment finishes and returns before
        // any other field is read.
        if (!getArguments().containsKey(ARG_PRODUCT_ITEM_LISTING)) {
            DebugUtils.warn("You must specify if this fragment is for search or product listing");
            finish();
            return;
        }

        mSearchString = getArguments().getString(SearchManager.QUERY);
        mSearchTypeTitle = getArguments().getString(SEARCH_TYPE_TITLE);
        // The argument is true for product listing, so search mode is its negation.
        mIsForSearchApi = !getArguments().getBoolean(ARG_PRODUCT_ITEM_LISTING);

        mSale = getArguments().getBoolean(ARG_SALE);
        mCategoriesAndFilterOverrideString = getArguments().getString(ARG_LINK_TAIL);

        // if we got here via user initiated search:
        if (mIsForSearchApi) {
            if (mSearchString == null) {
                DebugUtils.warn("Search Result Fragment in search mode with searchterm missing");
            }

            // Make sure to clear all objects we might have set previously
            ProductManager.setSearchResult(null);

        } else {
            // A link tail takes precedence over any shared SearchResult;
            // setSearchResultForInternalLink builds the result later, in onCreateView.
            if (mCategoriesAndFilterOverrideString != null) {
                mIsInternalLink = true;
            } else if (ProductManager.getSearchResult() != null) {
                mSearchResult = ProductManager.getSearchResult();
            } else {
                DebugUtils.warn("Entering SearchResultFragment in product listing mode with SearchResult missing");
            }
        }

    }

    /**
     * Chooses between reusing the cached view and inflating a new one, and between showing cached
     * products and starting a new request. In search mode a new SearchResult is built from the
     * phrase, an optional category from the link tail and the remembered sort order. If a result
     * already exists but the shared one was replaced, ours is installed again and reloaded. In
     * browse mode cached products are reused only when the view is cached and the shared result is
     * still ours. The first page is requested with offset 0 and mUpdateSize - 1 as the count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Browse mode with no shared result and no link tail has nothing to show, so the user is
        // sent to the start screen and no view is returned.
        if (ProductManager.getSearchResult() == null && !mIsForSearchApi && !mIsInternalLink) {
            Router.gotoStart(getContext());
            finish();
            return null;
        }

        clearActionBarButtons();
        setOnReloadListener(this);

        boolean needsNewRequest = true;
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may hand back the view that cacheView kept in onDestroyView; it is reused
        // only if it exists and has not timed out, otherwise a new layout is inflated below.
        boolean viewCached = v != null && !hasCacheTimedOut();

        if (mIsForSearchApi) {
            if (mSearchResult == null) {
                mSearchResult = SearchResult.newSearchResult();
                mSearchResult.getSearchInfoElement().setSearchPhrase(mSearchString);

                // For a link tail such as categories=shoes, parseCategory returns shoes, which
                // becomes the refinement's current category path.
                String category = parseCategory();

                if (!TextUtils.isEmpty(category)) {
                    Refinement refinement = new Refinement();
                    refinement.setCurrentCategoryPathFromHmBridgeLink(category);
                    mSearchResult.setRefinement(refinement);
                }
                // New searches start with the sort order last chosen in search mode, which sort
                // stores in ProductManager.
                SearchResult.SortOrder order = ProductManager.getSearchSortOrder();
                mSearchResult.setSortOrder(order);
                ProductManager.setSearchResult(mSearchResult);
                needsNewRequest = true;
            } else {
                if (ProductManager.getSearchResult() != mSearchResult) {
                    ProductManager.setSearchResult(mSearchResult);
                    needsNewRequest = true;
                } else {
                    // The shared result is still ours, so a reload is needed only if the view has
                    // to be inflated again.
                    needsNewRequest = !viewCached;
                }
            }
        } // user initiated search
        else {// internal link loaded product browsing
            if (mIsInternalLink && mSearchResult == null) {
                setSearchResultForInternalLink();
            }

            if (viewCached && ProductManager.getSearchResult() == mSearchResult) {
                needsNewRequest = false;
            } else {
                needsNewRequest = true;
            }
        }

        // The title is worked out only when a new view is inflated; a cached view already shows
        // it.
        if (!viewCached) {

            if (mIsForSearchApi) {
                // The phrase is shown in double quotes, so shoes becomes "shoes".
                mDepartmentName = "\"" + mSearchString + "\"";
            } else {
                if (mSearchResult != null) {

                    if (mSearchResult.getRefinement() != null) {

                        if (mSearchResult.getRefinement().getCurrentRefinementCategory() != null) {
                            mDepartmentName = mSearchResult.getRefinement().getCurrentRefinementCategory().getName();
                        }
                    } else {
                        // With no refinement, the title falls back to the deep link's term query
                        // parameter, URL-decoded as UTF-8, so term=red+dress gives red dress; any
                        // parsing or decoding exception is printed and leaves the title unset.
                        try {
                            String deepLink = getArguments().getString(ARG_DEEP_LINK);
                            if (!TextUtils.isEmpty(deepLink)) {
                                Uri uri = Uri.parse(deepLink);
                                String term = uri.getQueryParameter("term");

                                if (!TextUtils.isEmpty(term)) {
                                    mDepartmentName = URLDecoder.decode(term, "UTF-8");
                                }
                            }
                        } catch (Exception e) {//UnsupportedEncodingException
                            e.printStackTrace();
                        }
                    }
                }
            }

            //Inflate and set up layout
            v = inflater.inflate(R.layout.product_listing_fragment, container, false);
        }

        // Runs for both new and cached views, so every view reference below is looked up again
        // from v after onDestroyView nulled them.
        LegalUtil.showOrHideLegalDisclaimer(mContext, v, R.id.legal_disclaimer);

        mHeaderContainer = v.findViewById(R.id.search_result_layout_headers);
        mGrid = (GridView) v.findViewById(R.id.product_listing_gridview_grid);
        mProductListingFilterAndSortView = (ProductListingFilterAndSortView) v.findViewById(R.id.search_result_header_layout_root);
        mActiveFiltersView = v.findViewById(R.id.search_result_active_filters_layout_root);
        mCorrectedHeader = v.findViewById(R.id.search_result_corrected_layout_root);
        mSuggestionHeader = v.findViewById(R.id.search_result_suggestions_layout_root);
        mZeroResultsHeader = v.findViewById(R.id.search_result_empty_layout_root);
        mProductListingTitleView = (ProductListingTitleView) v.findViewById(R.id.product_listing_title_view);

        mPRAContainer = (LinearLayout) v.findViewById(R.id.recommended_pra_container);
        RecyclerView recommendedProducts = (RecyclerView) v.findViewById(R.id.recommended_pra_recycler);
        // The recommendations strip scrolls horizontally; its adapter is filled from
        // ProductManager in onResume and in onProductsLoaded while it is still empty.
        mRecommendProductAdapter = new RecommendProductAdapter(VirtualCategory.PRA10);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendedProducts.setAdapter(mRecommendProductAdapter);
        recommendedProducts.setLayoutManager(linearLayoutManager);

        mPRATitle = (TrueTypeTextView) v.findViewById(R.id.recommended_pra_textview_title);

        setupLoadingSpinner(v, R.id.product_listing_imageview_spinner);

        // A new request resets the header-hidden flag, installs our SearchResult as the shared one
        // and replaces the adapter, so products from an earlier query are dropped.
        if (needsNewRequest) {

            mIsHeaderHidden = false;

            ProductManager.setSearchResult(mSearchResult);
            mAdapter = createProductListingAdapter(mSale, mIsForSearchApi);
            mGrid.setAdapter(mAdapter);
            requestProducts(0, mUpdateSize - 1);
        } else {

            // For reused products, the saved scroll position is restored and a header that had
            // been slid away is hidden again at once; the page view is tracked here because no
            // load will track it.
            if (viewCached) {

                if (mScrollState != null) {
                    mGrid.onRestoreInstanceState(mScrollState);
                }
                mOnScrollListener.restoreHeader();
            }

            trackPageView();
        }

        // The layout listener and the layout animation are attached only to a newly inflated view;
        // onDestroyView removes the listener.
        if (!viewCached) {
            mHeaderContainer.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.list_layout_controller);
            mGrid.setLayoutAnimation(controller);

            if (mDepartmentName != null) {
                mProductListingTitleView.setPageTitle(mDepartmentName);
            }
        }

        setUpRefinementHeader();//Also runs for a cached view
        return v;
    }


    /**
     * Builds a fresh SearchResult whose query comes from the link tail; it becomes the shared
     * result only when onCreateView requests products.
     */
    private void setSearchResultForInternalLink() {
        mSearchResult = SearchResult.newSearchResult();
        mSearchResult.setCategoriesAndFilterOverride(mCategoriesAndFilterOverrideString);
    }

    /**
     * Pairs with onPause: shows the grid and header again, resets each visible product tile, fills
     * the recommendations if they are empty, registers for parse errors and applies any result
     * left by the refine or filter screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Reveal search result, the views are hidden in onPause
        mGrid.setVisibility(View.VISIBLE);
        mHeaderContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < mGrid.getChildCount(); i++) {
            if (mGrid.getChildAt(i) instanceof ProductListingItem) {
                ((ProductListingItem) mGrid.getChildAt(i)).reset();
            }
        }

        if (mRecommendProductAdapter.isEmpty()) {
            mRecommendProductAdapter.addRelatedProducts(ProductManager.getRecommendedProducts());
            mRecommendProductAdapter.notifyDataSetChanged();
        }

        ProductManager.setOnErrorParsedListener(this);

        checkResult();

    }

    /**
     * Removes the error listener, so parse errors are reported through dialogs only while this
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        //Hide search result, the views are revealed again in onResume
        mGrid.setVisibility(View.GONE);
        mHeaderContainer.setVisibility(View.GONE);

        ProductManager.setOnErrorParsedListener(null);
    }

    /**
     * Stops the server request and cancels the loader; the cancelled task's onCancelled refreshes
     * the adapter only if it is still the current sTask. The app-index action started in
     * maybeStartIndex is ended here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (sTask != null) {
            ProductManager.abortCurrent();
            sTask.cancel(true);
        }
        if (mAppIndexAction != null) {
            stopAppIndexAction(mAppIndexAction);
            mAppIndexAction = null;
        }
    }

    /**
     * A search is indexed only if it returned products, has a non-empty phrase, and has a listing
     * URL tail that contains categories or term; for example, 12 products for the phrase dress
     * with a tail containing term qualifies.
     */
    private boolean isSearchWorthSaving() {
        String link =  ProductManager.getProductListingUrlTail(getActivity());
        return ProductManager.getProductCount(getActivity()) > 0
                && !TextUtils.isEmpty(mSearchString)
                && !TextUtils.isEmpty(link)
                && (link.contains("categories") || link.contains("term"));
    }

    /**
     * Builds the toolbar menu unless the toolbar is locked. The search item opens the search
     * landing screen when navigation configures a search action button; otherwise it is hidden and
     * disabled. Expanding it fills the search view with the corrected phrase when one exists, or
     * else the original phrase.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (OptionsMenuUtils.isToolbarLocked()) {
            return;
        }

        // Inflate the custom menu layout
        inflater.inflate(R.menu.product_listing_menu, menu);
        mSearchItem = menu.findItem(R.id.menu_item_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);


        if (NavigationParser.hasActionButton(getString(R.string.router_link_search))) {
            mSearchItem.setTitle(NavigationParser.getActionbarItem(getString(R.string.router_link_search)).getTitle());
            mSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Bundle bundle = new Bundle();

                    Router.gotoLink(getActivity().getString(R.string.router_link_search_landing), bundle, getActivity());
                    return true;
                }
            });
        } else {
            mSearchItem.setVisible(false);
            mSearchItem.setEnabled(false);
        }

        OptionsMenuUtils.setBagActionButton(menu.findItem(R.id.menu_item_bag), mActivity);

        menu.findItem(R.id.menu_item_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Set the query once the search view has been laid out
                mSearchView.post(() -> {
                    // The posted action can run after onDestroyView has nulled mSearchView, so it
                    // returns early in that case.
                    if (mSearchView == null) {
                        return;
                    }
                    if (ProductManager.getSearchResult().getSearchInfoElement().getCorrectedPhrase() == null) {
                        mSearchView.setQuery(mSearchString, false);
                    } else {
                        mSearchView.setQuery(ProductManager.getSearchResult().getSearchInfoElement().getCorrectedPhrase(), false);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    }

    /**
     * Saves the scroll state and hands the view to cacheView before super runs and before the view
     * fields are nulled, so that a later onCreateView can reuse the view and restore the position.
     */
    @Override
    public void onDestroyView() {

        if (mAdapter != null) {
            mAdapter.setFooterProgressVisible(false);
        }

        if (mGrid != null) {
            mScrollState = mGrid.onSaveInstanceState();
        }

        cacheView();

        if (mHeaderContainer != null) {
            mHeaderContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }

        super.onDestroyView();
        setOnReloadListener(null);
        mTaskComplete = true;

        // mSearchItem is null when the menu was never built, for example with a locked toolbar;
        // the exception is ignored.
        try {
            mSearchItem.collapseActionView();
        } catch (NullPointerException ignored) {//no need to handle as we are destroying view anyway.
        }

        //Prevent leaks
        mGrid = null;
        mProductListingTitleView = null;
        mHeaderContainer = null;
        mActiveFiltersView = null;
        mProductListingFilterAndSortView = null;
        mCorrectedHeader = null;
        mSuggestionHeader = null;
        mZeroResultsHeader = null;
        mSearchView = null;
    }

    /**
     * Called by ProductManager while this fragment is resumed; it cancels the running load and
     * shows an error dialog.
     */
    @Override
    public void onErrorParsed(HMError err) {

        sTask.cancel(true);
        ErrorDialog.showSmartErrorDialog(getActivity(), err, true);
    }

    @Override
    public void onWarningParsed() {
        ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(mContext), HMWarning.getMessage(mContext), null);
    }

    /**
     * Restarts loading at offset 0 with the first-page count.
     */
    @Override
    public void onReload() {
        requestProducts(0, mUpdateSize - 1);
    }

    /**
     * Reads the result that the last refine or filter screen left on MainActivity: 7 updates the
     * refine button label and then reloads, 8 only reloads, and any other value does nothing.
     */
    public void checkResult() {
        int result = ((MainActivity) mActivity).getLastFragmentResult();
        switch (result) {
            case 7:
                updateRefineButtonLabel();
                reloadProducts();
                break;
            case 8:
                reloadProducts();
                break;
        }

    }

    /**
     * Empties the grid and the count, hides the headers that will be recomputed, then requests the
     * first page. Using INVISIBLE rather than GONE keeps their space, so the header height that is
     * copied into the grid padding stays the same.
     */
    private void reloadProducts(){
        mTotalProducts = 0;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        if (mProductListingTitleView != null) {
            mProductListingTitleView.setProductCount(mTotalProducts);
        }

        if (mProductListingFilterAndSortView != null) {
            mProductListingFilterAndSortView.setVisibility(View.INVISIBLE);
        }

        if (mCorrectedHeader != null && mCorrectedHeader.getVisibility() == View.VISIBLE) {
            mCorrectedHeader.setVisibility(View.INVISIBLE);
        }

        // showSuggestionHeader and showHideActiveFiltersText first refresh their header from the
        // shared result and return whether it is now visible, so only visible headers are hidden.
        if (mSuggestionHeader != null && showSuggestionHeader()) {
            mSuggestionHeader.setVisibility(View.INVISIBLE);
        }

        if (mActiveFiltersView != null && showHideActiveFiltersText()) {
            mActiveFiltersView.setVisibility(View.INVISIBLE);
        }

        requestProducts(0, mUpdateSize - 1);//Update products
    }

    /**
     * Connects the refine and filter buttons to start their activities for a result, and the sort
     * spinner to sort(); the spinner is preset to the shared result's sort order when one is set.
     * The outcome of those screens comes back through checkResult in onResume.
     */
    private void setUpRefinementHeader() {

        //Refine button opens refinement view.
        TextView refineButton = mProductListingFilterAndSortView.getRefineButton();
        refineButton.setVisibility(View.VISIBLE);
        refineButton.setOnClickListener(view -> {
            mActivity.startActivityForResult(new Intent(mActivity, RefinementActivity.class), 123);
            mActivity.overridePendingTransition(R.anim.activity_pop_up_open, -1);
        });

        //Filter button opens filter view
        mProductListingFilterAndSortView.getFilterButton().setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, FilterActivity.class);
            // Tells the filter screen whether it is filtering search or internal-link results
            // rather than a prepared browse result.
            intent.putExtra("arg_search_items_filtering", mIsForSearchApi || mIsInternalLink);
            mActivity.startActivityForResult(intent, 456);
            mActivity.overridePendingTransition(R.anim.activity_pop_up_open, -1);
        });

        //Set up SortOder selection and call-backs
        SortOrderSpinner sortOrderSpinner = mProductListingFilterAndSortView.getSortOrderSpinner();
        sortOrderSpinner.setOnSortOrderSelectionListener(selectedSortOrder -> sort(selectedSortOrder));

        SearchResult result = ProductManager.getSearchResult();
        if (result != null) {
            if (result.getSortOrder() != null) {
                sortOrderSpinner.setSelectedSortOrder(result.getSortOrder());
            }
        }

    }

    /**
     * Clears the shown products, stores the chosen order on the shared SearchResult and reloads
     * the first page. In search mode the order is also stored in ProductManager so the next new
     * search starts with it; in browse mode it is set on mSearchResult as well.
     */
    private void sort(SearchResult.SortOrder selectedSortOrder) {
        mTotalProducts = 0;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        SearchResult searchResultInProgress = ProductManager.getSearchResult();
        searchResultInProgress.setSortOrder(selectedSortOrder);

        if (mIsForSearchApi) {
            ProductManager.setSearchSortOrder(selectedSortOrder);
        } else {
            mSearchResult.setSortOrder(selectedSortOrder);
        }

        ProductManager.setSearchResult(searchResultInProgress);

        requestProducts(0, mUpdateSize - 1);//Update products
    }

    /**
     * Shows the current refinement category's name on the refine button; with no shared result, no
     * refinement or no current category, the label is left unchanged.
     */
    private void updateRefineButtonLabel() {

        SearchResult searchResultInProgress = ProductManager.getSearchResult();
        if (searchResultInProgress != null) {
            if (searchResultInProgress.getRefinement() != null) {
                if (searchResultInProgress.getRefinement().getCurrentRefinementCategory() != null) {
                    mProductListingFilterAndSortView.getRefineButton().setText(searchResultInProgress.getRefinement().getCurrentRefinementCategory().getName());
                }
            }
        }
    }

    /**
     * Marks the load as finished for paging, hides the empty message, shows the filter and sort
     * view unless the header is slid away, and refreshes the active-filter, corrected and
     * suggestion headers. The search is saved to history unless its type is Category Search in any
     * case. If no title was set yet, the current refinement category name becomes the title.
     */
    private void handleSuccessfulProductRequest() {
        mTaskComplete = true;

        showEmptyMessage(false);
        if (!mIsHeaderHidden) {
            mProductListingFilterAndSortView.setVisibility(View.VISIBLE);
        }

        showHideActiveFiltersText();
        showHideCorrectedHeader();
        showSuggestionHeader();

        if (TextUtils.isEmpty(mSearchTypeTitle) || !mSearchTypeTitle.equalsIgnoreCase("Category Search")) {
            saveSearchHistory();
        }

        if (mDepartmentName == null
                && mSearchResult.getRefinement() != null
                && mSearchResult.getRefinement().getCurrentRefinementCategory() != null) {

            mDepartmentName = mSearchResult.getRefinement().getCurrentRefinementCategory().getName();
            mProductListingTitleView.setPageTitle(mDepartmentName);
        }
    }

    /**
     * Hides every header; search mode then shows the zero-results message, while browse mode shows
     * a general error dialog.
     */
    private void handleUnsuccessfulProductRequest() {
        if (mProductListingFilterAndSortView != null) {
            mProductListingFilterAndSortView.setVisibility(View.GONE);
        }

        if (mActiveFiltersView != null) {
            mActiveFiltersView.setVisibility(View.GONE);
        }

        if (mCorrectedHeader != null) {
            mCorrectedHeader.setVisibility(View.GONE);
        }

        if (mSuggestionHeader != null) {
            mSuggestionHeader.setVisibility(View.GONE);
        }

        if (mIsForSearchApi) {
            showEmptyMessage(true);
        } else {
            ErrorDialog.showGeneralErrorDialog(getActivity(), true);
        }
    }

    /**
     * Shows the active-filters line when the filter collection yields text, or clears and hides it
     * otherwise, and returns whether the line is visible afterwards. With no shared result or no
     * filter collection, the visibility is left as it was.
     */
    private boolean showHideActiveFiltersText() {
        SearchResult result = ProductManager.getSearchResult();

        if (result != null) {
            FilterCollection filterCollection = result.getFilterCollection();
            if (filterCollection != null) {
                String activeFiltersText = filterCollection.getActiveFiltersAsString();
                TextView text = (TextView) mActiveFiltersView.findViewById(R.id.search_result_active_filters_textview_filters);
                if (activeFiltersText.length() > 0) {
                    text.setText(formatActiveFilterText(activeFiltersText));
                    mActiveFiltersView.setVisibility(View.VISIBLE);
                } else if (mActiveFiltersView != null) {
                    text.setText("");
                    mActiveFiltersView.setVisibility(View.GONE);
                }
            }
        }

        return (mActiveFiltersView != null && mActiveFiltersView.getVisibility() == View.VISIBLE);
    }

    /**
     * Joins the localized header and the filter text with a space and bolds from the first
     * occurrence of the filter text to the end; if setting the span fails, the text is returned
     * plain.
     */
    private SpannableString formatActiveFilterText(String filters) {

        String filterStringHeader = Texts.get(mContext, "filter.indicator.title");
        String filterString = filterStringHeader + " " + filters;
        SpannableString spannable = new SpannableString(filterString);

        try {//just incase :)
            spannable.setSpan(new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD), filterString.indexOf(filters), filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        return spannable;
    }

    /**
     * The message text is rebuilt every time it is shown, so it reflects the current title.
     */
    private void showEmptyMessage(boolean show) {
        if (show) {
            TextView text = (TextView) mZeroResultsHeader.findViewById(R.id.search_result_empty_text);
            text.setText(formatEmptyMessage());
            mZeroResultsHeader.setVisibility(View.VISIBLE);
        } else {
            mZeroResultsHeader.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the blocked phrase from mSearchResult, not from the shared result.
     */
    private boolean isSearchForBlockedPhrase(){
        return mSearchResult.getSearchInfoElement().getBlockedPhrase() != null;
    }

    /**
     * For a blocked phrase only the no-hit heading is shown; otherwise the title or link tail is
     * appended after a space and bolded, so a title of "shoes" gives the heading followed by a
     * bold "shoes".
     */
    private SpannableString formatEmptyMessage() {
        if(isSearchForBlockedPhrase()){
            String blockedPhraseText = Texts.get(mContext, "search.nohit.heading");
            return new SpannableString(blockedPhraseText);
        } else {
            String text = Texts.get(mContext, "search.nohit.heading");

            text = text + " ";
            String textToBeBold = getDepartmentNameOrPath();
            String fullText = text + textToBeBold;

            int boldStartIndex = fullText.indexOf(textToBeBold);
            int boldEndIndex = fullText.length();

            SpannableString spannable = new SpannableString(fullText);
            spannable.setSpan(new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD), boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    /**
     * Falls back to the link tail when no title was found.
     */
    private String getDepartmentNameOrPath(){
        return mDepartmentName != null ? mDepartmentName : mSearchResult.getCategoriesAndFilterOverride();
    }

    /**
     * When the server corrected the phrase, shows a header naming both phrases in bold and
     * switches the title to the quoted corrected phrase, so shoos corrected to shoes makes the
     * title "shoes"; otherwise the header is hidden.
     */
    private void showHideCorrectedHeader() {
        SearchResult result = ProductManager.getSearchResult();
        if (result != null) {
            String correctedPhrase = result.getSearchInfoElement().getCorrectedPhrase();
            String searchedPhrase = result.getSearchInfoElement().getSearchPhrase();
            if (correctedPhrase != null) {
                TextView headerText = (TextView) mCorrectedHeader.findViewById(R.id.search_result_corrected_text);
                headerText.setText(formatCorrectedPhrase(searchedPhrase, correctedPhrase));
                mCorrectedHeader.setVisibility(View.VISIBLE);
                mDepartmentName = "\"" + correctedPhrase + "\"";
                if (mProductListingTitleView != null) {
                    mProductListingTitleView.setPageTitle(mDepartmentName);
                }
            } else if (mCorrectedHeader != null)
                mCorrectedHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the localized template with the searched phrase and the quoted corrected phrase, then
     * bolds each one where it first occurs. If either is not found, indexOf gives -1 and setSpan
     * throws, and the catch returns the text partly or fully plain.
     */
    private SpannableString formatCorrectedPhrase(String searchedPhrase, String correctedPhrase) {
        String quotedCorrectedPhrase = "\"" + correctedPhrase + "\"";
        String headerText = Texts.get(mContext, "search.result.autocorrect.text", searchedPhrase, quotedCorrectedPhrase);
        SpannableString spannable = new SpannableString(headerText);

        try {//just incase :)
            int searchedStartIndex = headerText.indexOf(searchedPhrase);
            int searchedEndIndex = searchedStartIndex + searchedPhrase.length();
            spannable.setSpan(new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD), searchedStartIndex, searchedEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int correctedStartIndex = headerText.indexOf(quotedCorrectedPhrase);
            int correctedEndIndex = correctedStartIndex + quotedCorrectedPhrase.length();
            spannable.setSpan(new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD), correctedStartIndex, correctedEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        return spannable;
    }

    /**
     * Shows clickable suggestions when the shared result has at least one and hides the header
     * otherwise, then returns whether the header is visible.
     */
    private boolean showSuggestionHeader() {
        SearchResult result = ProductManager.getSearchResult();

        if (result != null) {
            List<String> suggestions = result.getSearchInfoElement().getSuggestions();
            if (suggestions != null && suggestions.size() > 0) {
                TextView headerText = (TextView) mSuggestionHeader.findViewById(R.id.search_result_suggestions_text);
                // LinkMovementMethod is what makes the ClickableSpans in this text respond to
                // taps.
                headerText.setMovementMethod(LinkMovementMethod.getInstance());

                headerText.setText(formatSuggestionsText(suggestions));
                mSuggestionHeader.setVisibility(View.VISIBLE);
            } else if (mSuggestionHeader != null) {
                mSuggestionHeader.setVisibility(View.GONE);
            }
        }
        return mSuggestionHeader != null && mSuggestionHeader.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the localized lead text followed by each suggestion after a space, each one bold,
     * tinted and clickable; for example, dress and skirt give the lead text followed by " dress
     * skirt" with both words as links.
     */
    private SpannableStringBuilder formatSuggestionsText(List<String> suggestions) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        StringBuilder headerStringBuilder = new StringBuilder(Texts.get(mContext, "search.result.did.you.mean.text"));
        int colorSuggestionText = getResources().getColor(R.color.text_dark_normal);

        stringBuilder.append(headerStringBuilder);

        SpannableString spannable;
        for (String suggestion : suggestions) {
            stringBuilder.append(" ");
            int len = suggestion.length();

            spannable = new SpannableString(suggestion);

            spannable.setSpan(new CustomTypefaceSpan(mContext, CustomTypefaceSpan.TYPEFACE_BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new SuggestionClickableSpan(suggestion), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(colorSuggestionText), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannable);
        }
        return stringBuilder;
    }

    /**
     * Create and execute an async task to load product data in background
     */
    private void requestProducts(int offset, int count) {

        // Marks a load as in flight and hides the zero-results message and the recommendations,
        // which onProductsLoaded shows again when needed.
        mTaskComplete = false;
        mZeroResultsHeader.setVisibility(View.GONE);
        mPRAContainer.setVisibility(View.GONE);

        // Any older load is cancelled so that only the newest result reaches the grid; the old
        // task's onCancelled is then ignored, because sTask no longer points to it.
        if (sTask != null) {
            sTask.cancel(true);
        }

        // The first page shows the full-screen spinner; later pages show a progress footer below
        // the products already loaded.
        if (mAdapter.getCount() == 0) {
            showLoadingSpinner();
        } else if (mAdapter.getCount() > 0) {
            mAdapter.setFooterProgressVisible(true);
            mAdapter.notifyDataSetChanged();
        }

        sTask = new ProductListingProductsLoader(ProductListingFragment.this, offset, count);
        sTask.execute();
    }

    /**
     * Refreshes the grid after the current task is cancelled, for example by onStop.
     */
    private void onTaskCancelled() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Populate grid with products parsed from server response
     *
     * @param items The server response parsed into a list of Products
     */
    private void onProductsLoaded(ArrayList<Product> items, int offset, int count) {

        // Is category blocked?
        boolean isCategoryBlocked = isSearchForBlockedPhrase();

        // Fills the recommendations strip from ProductManager the first time a load finishes while
        // it is empty.
        if (mRecommendProductAdapter.isEmpty()) {
            mRecommendProductAdapter.addRelatedProducts(ProductManager.getRecommendedProducts());
            mRecommendProductAdapter.notifyDataSetChanged();
        }

        mPRATitle.setText(ProductManager.getTitle());

        // Adopts the shared result when this fragment has none yet; its refinement is read just
        // below.
        if (mSearchResult == null) {
            mSearchResult = ProductManager.getSearchResult();
        }

        /* Loop through number of refinement groups (gender, brand..).
         * findAndSetCurrentRefinementCategory picks the selected category of each group.
         */
        for (RefinementCategory category : mSearchResult.getRefinement().getRefinementCategories()) {
            // Each selected root is visited in order, so when several roots are selected the last
            // one decides the current category.
            findAndSetCurrentRefinementCategory(category);
        }

        // Clears the finished task so that onStop and the next request find nothing to cancel.
        sTask = null;
        // A blocked phrase clears the title and shows recommendations instead of products,
        // whatever items came back.
        if (isCategoryBlocked) {
            mProductListingTitleView.setPageTitle("");
            mPRAContainer.setVisibility(View.VISIBLE);
            handleUnsuccessfulProductRequest();
        } else if (items == null) {
            // A null result with products already on screen hides the footer spinner and keeps
            // the shown products. On an empty list it shows an error instead.
            if (mAdapter.getCount() > 0) {
                mAdapter.setFooterProgressVisible(false);
                mAdapter.notifyDataSetChanged();
            } else {
                ErrorDialog.showGeneralErrorDialog(getActivity(), true);
            }
        } else {// Add items to adapter

            // A search for an article number that returns exactly one hit skips the grid and opens
            // that product, so 12-3456 with one item goes straight to its product page.
            if (!TextUtils.isEmpty(mSearchString) && isArticleNumber(mSearchString) && items.size() == 1) {
                showSingleArticle(items.get(0));
                return;
            }

            mAdapter.addProducts(items);

            List<GiftCardProduct> giftCardProductsNotSpinners = ProductManager.getGiftCards();

            mAdapter.setGiftCards(giftCardProductsNotSpinners);
            mAdapter.setFooterProgressVisible(false);
            mAdapter.notifyDataSetChanged();

            if (mUpdateFiltersWhenLoaded) {
                mUpdateFiltersWhenLoaded = false;
            }

            // With neither products nor gift cards, the load counts as no result; one or two
            // products still show the recommendations under them, and three or more hide them.
            if (items.isEmpty() && giftCardProductsNotSpinners.isEmpty()) {
                mPRAContainer.setVisibility(View.VISIBLE);
                handleUnsuccessfulProductRequest();
            } else if (items.size() <= 2) {
                mPRAContainer.setVisibility(View.VISIBLE);
                handleSuccessfulProductRequest();

            } else {
                mPRAContainer.setVisibility(View.GONE);
                handleSuccessfulProductRequest();
            }
            // Only the first page is tracked, so paging does not count as new page views.
            if (offset == 0) {
                trackPageView();
            }
            maybeStartIndex();
        }
    }

    /**
     * Registers the listing with app indexing under the capitalized phrase and a deep link built
     * from the current URL tail, so the phrase dress is indexed as Dress; onStop ends the action.
     */
    private void maybeStartIndex() {
        String link = ProductManager.getProductListingUrlTail(getActivity());
        if (isSearchWorthSaving()) {
            updateAppIndexable(AppIndexUtil.indexableFor(StringUtils.capitalize(mSearchString),
                    DeepLink.forProductListing(link)));
            mAppIndexAction = AppIndexUtil.actionFor(StringUtils.capitalize(mSearchString),
                    DeepLink.forProductListing(link));
            startAppIndexAction(mAppIndexAction);
        }
    }

    /**
     * Closes this listing, records the product's ticket id when it has one, and opens the product
     * page flagged as coming from search.
     */
    private void showSingleArticle(Product item) {
        finish();
        if (item.getESalesTicketId() != null) {
            EsalesTrackTokenUtil.getInstance(getContext()).trackTicketId(item.getESalesTicketId());
        }

        Bundle bundle = new ProductViewerArguments.Builder().withOriginSearch(true).withProduct(item).build();
        Router.gotoPDP(getContext(), bundle);
    }

    /**
     * The total number of products in the current search
     *
     * @param i Number of products in search
     */
    private void updateProductQuantity(int i) {
        // The total is stored right away because the scroll listener reads it; only the title
        // update is posted to the UI thread.
        mTotalProducts = i;
        runOnUiThread(() -> {
				/*
				 * This method needs to be run on UI thread, because the loader
				 * is running on a background thread.
				 */
            if (mProductListingTitleView != null) {
                mProductListingTitleView.setProductCount(mTotalProducts);
            }
        });
    }

    /**
     * Rounds the page size down to whole rows: with 3 columns 32 becomes 30, and with 2 columns it
     * stays 32. Later adapters with the same column count leave the value unchanged.
     */
    private ProductListingAdapter createProductListingAdapter(boolean onSale, boolean isForSearch) {

        int columnCount = getResources().getInteger(R.integer.product_listing_column_count);
        mUpdateSize = (mUpdateSize / columnCount) * columnCount;
        return new ProductListingAdapter(mContext,
                columnCount,
                onSale,
                isForSearch);
    }

    /**
     * Sends a listing page view built from mSearchResult, tagged with the search type when one is
     * given; nothing is sent before a result exists.
     */
    public void trackPageView() {

        if (mSearchResult == null) return;

        ProductListingPageView pageView = new ProductListingPageView();
        pageView.setAdditionalData(mSearchResult);

        if (!TextUtils.isEmpty(mSearchTypeTitle)) {
            pageView.setPageSearchType(mSearchTypeTitle);
        }

        TealiumUtil.trackPageView(pageView);
    }

    private boolean isArticleNumber(String searchString) {
        return ARTICLE_NUMBER.matcher(searchString).matches();
    }

    /**
     * Stores the phrase together with any category parsed from the link tail.
     */
    private void saveSearchHistory() {
        String cat = parseCategory();

        SearchTerm term = new SearchTerm(mSearchString, cat);
        SearchHistoryStorage.saveSearchHistoryTerm(getActivity(), term);
    }

    /**
     * Returns the part after = only when the link tail splits into exactly two parts:
     * categories=shoes gives shoes, while a=b=c, a tail without = or an empty tail gives null.
     */
    private String parseCategory() {
        String category = null;
        if (!TextUtils.isEmpty(mCategoriesAndFilterOverrideString)) {
            String[] filters = mCategoriesAndFilterOverrideString.split("=");
            if (filters.length == 2) {
                category = filters[1];
            }
        }
        return category;
    }


    /**
     * Traverses through all sub categories to find
     * selected refinement category for application
     * and takes the most detailed one possible.
     *
     * @param category The currently check refinement category.
     */
    private void findAndSetCurrentRefinementCategory(RefinementCategory category) {

        // Unselected categories are ignored. A selected category recurses into its first selected
        // child, and becomes current itself if it has no children or none of them is selected; so
        // Ladies selected with Dresses selected below it ends at Dresses.
        if (category.isSelected()) {
            if (!category.getChildren().isEmpty()) {
                for (RefinementCategory child : category.getChildren()) {
                    if (child.isSelected()) {
                        findAndSetCurrentRefinementCategory(child);
                        return;
                    }
                }
                setCurrentRefinementCategory(category);
            } else {
                setCurrentRefinementCategory(category);
            }
        }
    }

    /**
     * Writes the category into mSearchResult's refinement and updates the refine button label to
     * match.
     */
    private void setCurrentRefinementCategory(RefinementCategory category) {
        Refinement refinement = mSearchResult.getRefinement();
        refinement.setCurrentRefinementCategory(category);
        mSearchResult.setRefinement(refinement);

        updateRefineButtonLabel();
    }

    /**
     * Pans the window instead of resizing it when the keyboard opens.
     */
    @Override
    protected int getWindowSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Runs on every layout pass but changes the padding only when the header height differs; for
     * example, a header growing from 120 to 180 px gives the grid a top padding of 180 and scrolls
     * it back to the top. onScroll compares the first child's top with this padding to detect the
     * top of the list.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int height = mHeaderContainer.getHeight();
            if (height != mGrid.getPaddingTop()) {
                //To be able to animate the headers and have them hide the products as the user scrolls.
                mGrid.setPadding(0, height, 0, 0);
                mGrid.post(() -> {//force scroll re-layout after padding changes
                    if (mGrid != null) mGrid.smoothScrollToPosition(0);
                });
            }
            if (mOnScrollListener == null) {
                mOnScrollListener = new OnSearchScrollListener();//Only attach scroll listener when mPadding is in place.
            }
            mGrid.setOnScrollListener(mOnScrollListener);
        }
    };

    /**
     * Loads one page off the UI thread. It holds the fragment only weakly, so a running task does
     * not keep a destroyed fragment alive, and each callback checks that the fragment is still
     * there. Being a static class, it never captures the fragment implicitly.
     */
    private static class ProductListingProductsLoader extends AsyncTask<Void, Void, ArrayList<Product>> {
        private WeakReference<ProductListingFragment> mFragmentWeakReference;
        private int mCount;
        private int mOffset;

        ProductListingProductsLoader(ProductListingFragment fragment, int offset, int count) {
            mFragmentWeakReference = new WeakReference<>(fragment);
            mOffset = offset;
            mCount = count;
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... params) {

            // Blocking fetch of the page at mOffset, with mCount as the count.
            ArrayList<Product> items = ProductManager.getItemsForProductListing(mFragmentWeakReference.get().getContext(), mOffset, mCount);

            // A cancelled task stops here; AsyncTask then calls onCancelled instead of
            // onPostExecute, so these items never reach the grid.
            if (isCancelled()) return null;

            ProductListingFragment frag = mFragmentWeakReference.get();

            if (frag != null) {
                frag.hideLoadingSpinner();
                // Passes on the total from ProductManager; updateProductQuantity posts the title
                // change to the UI thread.
                frag.updateProductQuantity(ProductManager.getProductCount(frag.getContext()));
            }

            if (isCancelled()) return null;

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> items) {
            super.onPostExecute(items);
            ProductListingFragment frag = mFragmentWeakReference.get();
            if (frag != null) {
                frag.onProductsLoaded(items, mOffset, mCount);
            }
        }

        /**
         * Only the task still stored in sTask refreshes the grid; a task replaced by
         * requestProducts is ignored, because the newer task now drives the adapter.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            ProductListingFragment frag = mFragmentWeakReference.get();
            if (frag != null && sTask == this) {
                frag.onTaskCancelled();
            }
        }
    }

    /**
     * OnScrollListener.
     * Will hide the filter/sort view when a scroll occurs.
     * Will show the view when user scrolls up and is scrolling up
     * to itlast position or similar.
     */
    private class OnSearchScrollListener implements AbsListView.OnScrollListener {

        /**
         * Header animation states: HIDING and SHOWING last only while a slide runs, and each slide
         * ends in HIDDEN or VISIBLE.
         */
        private static final int ANIMATION_STATE_VISIBLE = 0;
        private static final int ANIMATION_STATE_HIDDEN = 1;
        private static final int ANIMATION_STATE_SHOWING = 2;
        private static final int ANIMATION_STATE_HIDING = 3;
        private int mAnimationState = ANIMATION_STATE_VISIBLE;
        /**
         * Pixels scrolled since the last idle state; positive when the content moves up.
         */
        private int mTotalOffset = 0;
        private int mLastPos = 0;
        /**
         * Adapter position of the first visible item at the last onScroll; when it changes,
         * mLastPos is reset to the new first child's top so the offset does not jump.
         */
        private int mFirstVisibleItem = -1;
        private ImageLoadingScrollHelper mImageLoadingScrollHelper;
        private int mThresholdIn, mThresholdOut;
        private final int mAnimationDuration;
        /**
         * Set as soon as a slide starts, unlike mAnimationState; restoreHeader reads it when a
         * cached view is reused.
         */
        private boolean headerVisible = true;

        /**
         * Reads the two thresholds in pixels and the slide duration from resources.
         */
        OnSearchScrollListener() {
            mImageLoadingScrollHelper = new ImageLoadingScrollHelper(mImageLoader);
            Resources res = ProductListingFragment.this.getResources();
            mThresholdOut = res.getDimensionPixelSize(R.dimen.search_result_scroll_threshold_out);
            mThresholdIn = res.getDimensionPixelSize(R.dimen.search_result_scroll_threshold_in);
            mAnimationDuration = res.getInteger(R.integer.product_listing_refinement_header_animation_duration);
        }

        /**
         * The idle state resets the accumulated offset, so each gesture must pass a threshold on
         * its own. The image helper is notified for the idle and touch-scroll states but not for
         * flings.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (getView() == null) return;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mTotalOffset = 0;
            }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // if we are currently scrolling we want to start loading images
                mImageLoadingScrollHelper.onScrollStateChangedToIdleOrDragging();
            }

        }

        /**
         * Pages in more products and drives the header slide. More products are requested when the
         * last visible item reaches the end of the adapter, no load is in flight and fewer than
         * the total are loaded; with 30 of 100 loaded, it asks for offset 30 with mUpdateSize as
         * the count. The header is shown when the list is back at its very top, hidden once
         * scrolling passes the out threshold, and shown again once the offset drops below the in
         * threshold.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (getView() == null) return;
            mImageLoadingScrollHelper.onScroll(firstVisibleItem);

            if (mTaskComplete && firstVisibleItem + visibleItemCount >= mAdapter.getCount()
                    && mAdapter.getCount() < mTotalProducts) {
                requestProducts(mAdapter.getCount(), mUpdateSize);
            }

            View firstDataVisibleView = view.getChildAt(0);
            if (firstDataVisibleView == null)
                return;

            if (firstVisibleItem != mFirstVisibleItem) {
                mFirstVisibleItem = firstVisibleItem;
                mLastPos = firstDataVisibleView.getTop();
            }

            // At the very top, the first child's top equals the grid's top padding, which means no
            // product is under the header.
            if (mFirstVisibleItem == 0 && firstDataVisibleView.getTop() == mGrid.getPaddingTop() && (mAnimationState == ANIMATION_STATE_HIDDEN || mAnimationState == ANIMATION_STATE_HIDING)) {
                showHeader();
            } else {
                int newPos = firstDataVisibleView.getTop();
                // Moving content up lowers the child's top, so the offset grows: a top going from
                // 100 to 60 adds 40.
                mTotalOffset += mLastPos - newPos;
                mLastPos = newPos;
                if (mTotalOffset > mThresholdOut && mAnimationState == ANIMATION_STATE_VISIBLE) {
                    hideHeader(mAnimationDuration);
                } else if (mTotalOffset < mThresholdIn && mAnimationState == ANIMATION_STATE_HIDDEN) {
                    showHeader();
                }
            }
        }

        /**
         * Used when a view is reused: a header that had been slid away is hidden again with a
         * zero-length slide.
         */
        private void restoreHeader() {
            if (!headerVisible) {
                hideHeaderImmediate();
            }
        }

        private void hideHeaderImmediate() {
            hideHeader(0);
        }

        /**
         * @param duration how long the animation should last
         */
        private void hideHeader(int duration) {
            // When the slide ends, the filter and sort view and the active-filter line become
            // INVISIBLE and the state becomes HIDDEN; if the view is gone by then, nothing
            // changes.
            Animation.AnimationListener listener = new ReducedAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() == null) return;
                    mProductListingFilterAndSortView.setVisibility(View.INVISIBLE);
                    maybeToggleActiveFilterVisibility(View.INVISIBLE);

                    mAnimationState = ANIMATION_STATE_HIDDEN;
                    mIsHeaderHidden = true;
                }
            };

            // Slide up
            TranslateAnimation slide = new TranslateAnimation(
                    0,
                    0,
                    0,
                    -mHeaderContainer.getHeight());
            slide.setDuration(duration);
            slide.setFillBefore(true);
            // Fill-after keeps the header at its slid-up offset once the animation ends, since a
            // view animation does not move the view itself.
            slide.setFillAfter(true);
            slide.setInterpolator(new DecelerateInterpolator());
            slide.setAnimationListener(listener);
            // HIDING prevents a second hide in onScroll, which hides only from VISIBLE, while a
            // return to the top can still show the header during the slide.
            mAnimationState = ANIMATION_STATE_HIDING;
            // Clicks on the filter and sort view stay off while the header is hidden and are
            // turned back on when a show finishes.
            mProductListingFilterAndSortView.setClickable(false);
            mHeaderContainer.startAnimation(slide);
            headerVisible = false;
        }

        /**
         * Changes the active-filter line only when it has text, so an empty line stays hidden when
         * the header is shown.
         */
        private void maybeToggleActiveFilterVisibility(int visibility) {
            TextView view = (TextView) mActiveFiltersView.findViewById(R.id.search_result_active_filters_textview_filters);
            if (!TextUtils.isEmpty(view.getText())) {
                mActiveFiltersView.setVisibility(visibility);
            }
        }

        /**
         * Makes the views visible first, then slides the header down from minus its height to its
         * place; clicks are turned on and the state becomes VISIBLE only when the slide ends.
         */
        private void showHeader() {
            Animation.AnimationListener listener = new ReducedAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    if (getView() == null) return;

                    mProductListingFilterAndSortView.setClickable(true);
                    mAnimationState = ANIMATION_STATE_VISIBLE;
                    mIsHeaderHidden = false;
                }
            };

            // Slide down
            TranslateAnimation slide = new TranslateAnimation(
                    0,
                    0,
                    -mHeaderContainer.getHeight(),
                    0);
            slide.setDuration(mAnimationDuration);
            slide.setFillBefore(true);
            slide.setFillAfter(true);
            slide.setInterpolator(new DecelerateInterpolator());
            slide.setAnimationListener(listener);
            mAnimationState = ANIMATION_STATE_SHOWING;
            mProductListingFilterAndSortView.setVisibility(View.VISIBLE);
            maybeToggleActiveFilterVisibility(View.VISIBLE);
            mHeaderContainer.startAnimation(slide);
            headerVisible = true;
        }
    }

    /**
     * Starts a new search for the tapped suggestion, and ignores taps while the suggestion header
     * is not visible.
     */
    private class SuggestionClickableSpan extends ClickableSpan {

        private String mSuggestion;

        private SuggestionClickableSpan(String suggestion) {
            mSuggestion = suggestion;
        }

        @Override
        public void onClick(View widget) {
            //Should only allow click when suggestion is shown.
            if (mSuggestionHeader.getVisibility() == View.VISIBLE) {
                DebugUtils.log("Click on suggestion resulted in a new search for: " + mSuggestion);
                Router.goToSearchResult(mSuggestion, null, getContext(), null);
            }
        }
    }
}
