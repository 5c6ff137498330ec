package com.hm.features.store.products;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.store.productlisting.Pagination;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.merch.related.RelatedProduct;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Used for storing products of current search.
 */
public class ProductManager {

    /**
     * Requests ask the server for this many products per page; one successful load adds at most
     * one page to the repo.
     */
    public static final int PAGE_SIZE = 32;
    private static final int RELOAD_WAIT_TIME_STEP_MILLIS = 200;
    /**
     * With 200 ms steps, the wait in getProductCount ends after 16 sleeps, about 3.2 seconds.
     */
    private static final int MAX_RELOAD_WAITS = 15;

    /**
     * A background load starts once the requested range comes within this many items of the end of
     * the loaded products.
     */
    private static final int LOADED_PRODUCTS_MARGIN = 10;

    /**
     * Set only while loadNextPageOfProducts runs; a second call made in that window returns false
     * at once and never waits.
     */
    private static volatile boolean sLoading = false;
    /**
     * Set by abortCurrent or clear during a load; the running load then discards its parsed
     * results and resets the flag.
     */
    private static boolean sAborted;
    private static HmRequest sHmRequest;
    private static DisplayProductListingParser sProductManagerParser;
    private static OnErrorParsedListener sListener;
    private static SearchResult sSearchResult;

    private static final List<GiftCardProduct> sGiftCards = new ArrayList<GiftCardProduct>();
    private static final List<RelatedProduct> sRecommendedProducts = new ArrayList<RelatedProduct>();

    /**
     * Sort order used for the current or the next search.
     */
    private static SearchResult.SortOrder sSearchSortOrder = SearchResult.SortOrder.RelevanceDesc;

    private static ProductRepo sProductRepo = new ProductRepo();

    private static String sTitle;

    /**
     * Cancels any running request, drops pagination so the next count triggers a fresh load, and
     * empties all loaded lists.
     */
    public static void clear() {
        if (sLoading && sHmRequest != null) {
            sAborted = true;
            sProductManagerParser.abort();
            sHmRequest.cancel();
        }

        if (sSearchResult != null) {
            sSearchResult.setPagination(null);
        }

        sProductRepo.clear();
        sGiftCards.clear();
        sRecommendedProducts.clear();
    }

    /**
     * If the products already exist in the repo, return them. If not, try to
     * load them from server. If successful, return them. If not, return null.
     *
     * @param context
     *            Used for running tasks on main thread.
     * @param offset
     *            Offset into product list.
     * @param limit
     *            Amount of products requested.
     * @return The products if load was a success, null if it failed.
     */
    public static ArrayList<Product> getItemsForProductListing(final Context context, final int offset, final int limit) {
        ArrayList<Product> products = null;
        try {
            final int currentProducts = sProductRepo.getNumProducts();
            final Pagination pagination = sSearchResult.getPagination();

            final boolean productsLoadedSuccessfully;

            // Loads only when the requested range reaches past what is held and the server may
            // still have more. Null pagination means no page has arrived yet.
            if (offset + limit > currentProducts && (pagination == null || currentProducts < pagination.getProductCount())) {
                // Load more products from server.
                productsLoadedSuccessfully = loadNextPageOfProducts(context);
            } else {
                productsLoadedSuccessfully = true;
            }

            // If loading of products was successful, or we already had enough
            // products, return them.
            if (productsLoadedSuccessfully) {
                // Runs after a successful load or when enough products were held already. The repo
                // clips the range, so fewer than limit may come back.
                products = sProductRepo.getProducts(offset, limit);
                // The override applies to a single load; clearing it lets later pages use the
                // normal search parameters.
                sSearchResult.setCategoriesAndFilterOverride(null);
            }
        } catch (Exception e) {
            // Resets the flag so a failure here does not block every later load.
            sLoading = false;
            DebugUtils.error("Caught exception when trying to get products.", e);
        }

        return products;
    }

    public static List<GiftCardProduct> getGiftCards() {
        return sGiftCards;
    }

    public static List<RelatedProduct> getRecommendedProducts() {
        return sRecommendedProducts;
    }

    public static String getTitle() {
        return sTitle;
    }

    /**
     * Get product view adapter items.
     *
     * @param context
     * @param from
     *            First item to get.
     * @param to
     *            Last item to get.
     * @return Products from {@code from} to {@code to}.
     */
    public static ArrayList<Product> getViewProductItems(final Context context, final int from, final int to) {
        ArrayList<Product> products = new ArrayList<Product>();
        try {
            // Starts a load in the background and does not wait, so this call returns only what is
            // held now. The new page shows up on a later call.
            if (to >= sProductRepo.getNumProducts() - LOADED_PRODUCTS_MARGIN && sProductRepo.getNumProducts() < sSearchResult.getProductCount()) {
                loadProducts(context);
            }

            // from and to are both inclusive, so from 0 to 9 asks for 10 items.
            products = sProductRepo.getProducts(from, to - from + 1);
        } catch (Exception e) {
            DebugUtils.warn("Caught exception when trying to get products.", e);
        }

        return products;
    }

    /**
     * Returns 0 when there is no search. Otherwise this blocks the calling thread, up to about 3
     * seconds, until the first page sets pagination.
     */
    public static int getProductCount(final Context context) {
        if (sSearchResult == null) {
            return 0;
        }

        if (sSearchResult.getPagination() == null) {
            loadProducts(context);
        }

        int reloadWaitCount = 0;

        // Wait until products have been loaded or for a maximum of ~3 seconds.
        while (sSearchResult.getPagination() == null) {
            try {
                Thread.sleep(RELOAD_WAIT_TIME_STEP_MILLIS);
            } catch (InterruptedException e) {
                DebugUtils.log(e.getMessage());
            }

            reloadWaitCount++;
            // The check comes after the increment, so the loop sleeps MAX_RELOAD_WAITS + 1 times
            // before giving up.
            if (reloadWaitCount > MAX_RELOAD_WAITS) {
                break;
            }
        }

        // On timeout this returns whatever count the search result holds without pagination.
        return sSearchResult.getProductCount();
    }

    private static void loadProducts(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadNextPageOfProducts(context);
            }
        }).start();
    }

    public static SearchResult.SortOrder getSearchSortOrder() {
        return sSearchSortOrder;
    }

    /**
     * Set the sort order to use for the current or the next search.
     *
     * @param sortOrder The sort order.
     */
    public static void setSearchSortOrder(SearchResult.SortOrder sortOrder) {
        sSearchSortOrder = sortOrder;
    }

    /**
     * Runs the request on the calling thread. Returns false when a load is already running, when
     * there is no search, on a failed status, or when the load was aborted.
     */
    private static boolean loadNextPageOfProducts(final Context context) {
        synchronized (ProductManager.class) {
            if (sLoading) {
                return false;
            }

            if (sSearchResult == null) {
                return false;
            }

            sLoading = true;
        }

        boolean success = true;
        sProductManagerParser = new DisplayProductListingParser(context);
        // Pages are requested in order: this asks for the page after the one last stored in the
        // search result.
        int page = sSearchResult.getPage() + 1;

        sHmRequest = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.PRODUCTS_DISPLAY)
                .serviceArguments(page, PAGE_SIZE, buildProductListingUrlTail(context))
                .parser(sProductManagerParser)
                .create();

        // Status 1 is success, 2 is success with a warning.
        int resultState = sHmRequest.execute().getStatus();

        if (resultState == HmRequest.STATUS_OK || resultState == HmRequest.STATUS_WARNING) {
            DebugUtils.log("Successfully loaded page " + page);
            // Parsed data is dropped when abortCurrent or clear ran during the request, so a
            // cancelled search leaves no products behind.
            if (!sAborted) {
                sProductRepo.addProducts(sProductManagerParser.getProducts());
                sGiftCards.addAll(sProductManagerParser.getGiftCards());
                sRecommendedProducts.addAll(sProductManagerParser.getRecommendedProducts());
                sTitle = sProductManagerParser.getRecommendedTitle();
                sProductManagerParser.populateSearchResult(sSearchResult);

                if (resultState == HmRequest.STATUS_WARNING && sListener != null) {
                    sListener.onWarningParsed();
                }
            } else {
                success = false;
            }
        } else {
            DebugUtils.log("Failed to load page " + page);
            success = false;
        }

        sHmRequest = null;
        // The flag is reset here so the next load is not discarded as well.
        if (sAborted) {
            sAborted = false;
        }

        sProductManagerParser = null;
        // Cleared last, after all shared state has been updated.
        sLoading = false;

        return success;
    }

    /**
     * Get the URL tail that could be used to retrieve the current product list.
     *
     * @param context Common context.
     * @return String containing the URL tail.
     */
    public static String getProductListingUrlTail(Context context) {
        String targetTail = null;

        if (sSearchResult != null) {
            targetTail = buildProductListingUrlTail(context);

            // buildProductListingUrlTail always returns a string, so this check never fails.
            if (targetTail != null) {
                // If these components are still present, they evidently were
                // requested from server and received in a previous set of
                // paginated products. Remove it for the sake of the building of
                // the target tail now.
                targetTail = targetTail.replaceAll("&concealCategories=(true|false)", "");
            }
        }

        return targetTail;
    }

    /**
     * Reads sSearchResult without a null check; callers must ensure a search is set. A set
     * override replaces the whole tail, including sort, refinement and filters.
     */
    private static String buildProductListingUrlTail(Context context) {
        StringBuilder urlTail = new StringBuilder();

        String categoriesAndColorOverride = sSearchResult.getCategoriesAndFilterOverride();

        if (categoriesAndColorOverride != null) {
            urlTail.append(categoriesAndColorOverride);
        } else {
            // Append search term.
            String searchTerm = sSearchResult.getSearchInfoElement().getSearchPhrase();
            if (!TextUtils.isEmpty(searchTerm)) {
                try {
                    searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
                    urlTail.append(context.getString(R.string.url_products_display_term_tail, searchTerm));
                } catch (UnsupportedEncodingException e) {
                    DebugUtils.warn("Failed to URL encode search term", e);
                }

                urlTail.append(context.getString(R.string.url_products_display_conceal_categories_tail, "false"));
            } else {
                urlTail.append(context.getString(R.string.url_products_display_conceal_categories_tail, "true"));
            }

            // Append sort order.
            SearchResult.SortOrder sortOrder = sSearchResult.getSortOrder();
            // Relevance is left out of the tail, so the server's default order applies.
            if (sortOrder != null && sortOrder != SearchResult.SortOrder.RelevanceDesc) {
                urlTail.append(context.getString(R.string.url_products_display_sort_tail, sortOrder.getApiSortOrderName()));
            }

            // Append refinement.
            Refinement refinement = sSearchResult.getRefinement();
            if (refinement != null) {
                String refinementString = refinement.getProductListingRefinementQuery();
                if (refinementString != null) {
                    urlTail.append(context.getString(R.string.url_products_display_refine_tail, refinementString));
                }
            }

            // Append filters.
            FilterCollection filters = sSearchResult.getFilterCollection();
            if (filters != null) {
                String activeSizeFilters = filters.getActiveSizeFiltersAsEncodedString();
                if (activeSizeFilters != null) {
                    urlTail.append(context.getString(R.string.url_products_display_filter_size_tail, activeSizeFilters));
                }

                String activeColorFilters = filters.getActiveColorFiltersAsEncodedString();
                if (activeColorFilters != null) {
                    urlTail.append(context.getString(R.string.url_products_display_filter_color_tail, activeColorFilters));
                }

                String activeConceptFilters = filters.getActiveConceptFiltersAsEncodedString();
                if (activeConceptFilters != null) {
                    urlTail.append(context.getString(R.string.url_products_display_filter_concept_tail, activeConceptFilters));
                }
            }
        }
        return urlTail.toString();
    }

    public static SearchResult getSearchResult() {
        return sSearchResult;
    }

    /**
     * The new result is stored before clear runs, so clear resets the new result's pagination and
     * the next count triggers a load.
     */
    public static void setSearchResult(SearchResult searchResult) {
        sSearchResult = searchResult;
        clear();
    }

    /**
     * Has no effect when no load is running. Otherwise it marks the load aborted and cancels it;
     * the loading thread resets the flags itself.
     */
    public static void abortCurrent() {
        if (sLoading) {
            sAborted = true;

            if (sHmRequest != null) {
                sHmRequest.cancel();
            }

            if (sProductManagerParser != null) {
                sProductManagerParser.abort();
            }
        }
    }

    public static void setOnErrorParsedListener(OnErrorParsedListener listener) {
        sListener = listener;
    }

    private static ProductDatabase sDatabase;

    /**
     * The store the listing parsers write their pages to; one for the whole app.
     */
    public static synchronized ProductDatabase getDatabase(Context context) {
        if (sDatabase == null) {
            sDatabase = new ProductDatabase(context.getApplicationContext());
        }
        return sDatabase;
    }

    /**
     * Told the total number of products of a listing as soon as a parser has read it.
     */
    public interface NumProductsListener {
        void onNumProductsRead(int numProducts);
    }

    /**
     * Interface for listening to errors and warnings in products parser.
     */
    public interface OnErrorParsedListener {
        void onErrorParsed(HMError error);

        void onWarningParsed();
    }

    public static State getState() {
        // Copies the held products into a new list, so later loads do not change the saved state.
        ArrayList<Product> products = sProductRepo.getProducts(0, sProductRepo.getNumProducts());

        return new State(products, sSearchResult);
    }

    public static void restoreState(State state) {
        // Restores only when the saved search differs from the current one; otherwise the products
        // already held are kept.
        if (state.getSearchResult() != sSearchResult) {
            clear();
            sProductRepo.addProducts(state.getProducts());

            sSearchResult = state.getSearchResult();
        }
    }

    public static class State {
        private List<Product> mProducts;
        private SearchResult mSearchResult;

        public State(List<Product> products, SearchResult searchResult) {
            mProducts = products;
            mSearchResult = searchResult;
        }

        public List<Product> getProducts() {
            return mProducts;
        }

        public SearchResult getSearchResult() {
            return mSearchResult;
        }
    }

}
