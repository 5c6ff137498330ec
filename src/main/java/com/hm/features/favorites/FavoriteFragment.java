/*
 * Shows the user's saved favorites as a list and lets them move a favorite into the shopping bag
 * through a slide-in size picker. onCreateView builds the views, then loadFavorites fetches the
 * favorites. loadProducts resolves all of them in one batch product request, and
 * findFavoriteProduct attaches a product to each favorite. As the list scrolls down,
 * loadExtraForNextFavorites requests per-article details, including available sizes, for rows just
 * past the visible ones, tracking requests still in flight in mFavoriteArticleRequests. openGuide
 * needs those sizes, so when they are missing it registers a one-shot listener and triggers the
 * request first.
 */
package com.hm.features.favorites;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductInfoParser;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.product.displayarticle.Media;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.json.UrlUtil;
import com.hm.widget.TrueTypeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;

public class FavoriteFragment extends HMFragment {
    /**
     * Number of rows past the last visible one whose article details are requested ahead; with
     * last visible position 3 the bound becomes 8, so indexes up to 7 are covered.
     */
    private static final int PAGE_SIZE_FOR_FAVORITE_EXTRAS = 5;
    private FavoriteAdapter mFavoriteAdapter;
    private FavoriteCallback mFavoriteCallback;
    private RecyclerView mFavoritesRecyclerView;
    private SizeAdapter mSizeAdapter;
    private LinearLayout mSizeContainer;
    private ImageView mSizeGuideProductImage;
    private View mEmptyFavorites;
    private TrueTypeTextView mSizeGuideProductName;
    private TrueTypeTextView mSizeGuideProductColor;
    private Animation mAnimationSlideIn, mAnimationSlideOut;
    private View mDimBackground;
    private OnFavoritesArticleDownloadedListener mOnFavoritesArticleDownloadedListener;
    /**
     * In-flight PRODUCT_INFO requests keyed by favorite; a present key blocks a duplicate request,
     * the entry is removed when the response arrives, and onStop cancels and clears all of them.
     */
    private ArrayMap<Favorite, HmRequest> mFavoriteArticleRequests = new ArrayMap<>();
    /**
     * Assigned only in onCreateOptionsMenu; used as the target of the add-to-bag animation.
     */
    private TextView mBagIndicator;
    private RelativeLayout mContentPage;
    private RelativeLayout mErrorPage;
    private TrueTypeTextView mTryAgainButton;
    private TrueTypeTextView mLoadingText;
    /**
     * Exclusive upper bound of list indexes already passed to addArticlesAndSetCurrentArticle;
     * starts at 0 and each prefetch begins from it.
     */
    private int mLastEnquedFavoriteIndex;
    private static final String PAGE_ID = "My Favorites";
    private static final String PAGE_CATEGORY = "Favorites";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites, container, false);

        // Loaded once and reused; setupListener later attaches the listener that hides the size
        // container when the slide-out ends.
        mAnimationSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_container);
        mAnimationSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_container);

        mSizeContainer = (LinearLayout) view.findViewById(R.id.size_container);
        mSizeGuideProductImage = (ImageView) mSizeContainer.findViewById(R.id.size_guide_image);
        mSizeGuideProductName = (TrueTypeTextView) mSizeContainer.findViewById(R.id.size_guide_product_name);
        mSizeGuideProductColor = (TrueTypeTextView) mSizeContainer.findViewById(R.id.size_guide_product_color);
        mDimBackground = view.findViewById(R.id.dimmed_background);
        mContentPage = (RelativeLayout) view.findViewById(R.id.favorites_content_container);
        mErrorPage = (RelativeLayout) view.findViewById(R.id.favorites_error_page_container);
        mTryAgainButton = (TrueTypeTextView) view.findViewById(R.id.favorites_error_try_again);

        RecyclerView sizeGuideRecycler = (RecyclerView) view.findViewById(R.id.size_guide);
        mSizeAdapter = new SizeAdapter();
        sizeGuideRecycler.setAdapter(mSizeAdapter);

        sizeGuideRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mEmptyFavorites = view.findViewById(R.id.favorite_empty);
        mFavoritesRecyclerView = (RecyclerView) view.findViewById(R.id.favorites_list);

        // Order matters: setupListener needs mDimBackground and mAnimationSlideOut already
        // assigned, and setupCallbacks must run before the adapter is built because the adapter
        // receives mFavoriteCallback.
        setupListener(view);
        setupCallbacks(view);

        mFavoriteAdapter = new FavoriteAdapter(mFavoriteCallback);

        mFavoritesRecyclerView.setAdapter(mFavoriteAdapter);

        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mFavoritesRecyclerView.setLayoutManager(llm);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), llm.getOrientation());
        dividerItemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(
                getContext(), R.drawable.divider_soft));
        mFavoritesRecyclerView.addItemDecoration(dividerItemDecoration);
        mFavoritesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView2, int dx, int dy)
            {
                super.onScrolled(recyclerView2, dx, dy);
                // Only downward scrolls prefetch, since that is when new rows come into view
                // beyond the enqueued bound.
                if (dy > 0) {
                    loadExtraForNextFavorites();
                }
            }
        });

        // Must be assigned before loadFavorites, which toggles its visibility immediately.
        mLoadingText = (TrueTypeTextView) view.findViewById(R.id.favorite_page_loading_text);

        setupLoadingSpinner(view, R.id.favorites_page_loading_spinner);
        trackPageView();

        loadFavorites();

        return view;
    }

    private void setupCallbacks(View view) {
        // The callback is shared with the favorites adapter, the size adapter (via setSizeData)
        // and AddToBagUtil.
        mFavoriteCallback = new FavoriteCallback() {

            @Override
            public void removed(boolean success) {
                if (!success) {
                    ErrorDialog.showBasicErrorDialog(getActivity(),
                            Texts.get(getActivity(), "favorites.remove.error.header.text"),
                            Texts.get(getActivity(), "favorites.remove.error.message.text"),
                            null);
                }

                // Runs after both successful and failed removals so the empty view follows the
                // adapter's current contents.
                checkIfEmpty();
            }

            @Override
            public void addToBag(Favorite favorite) {
                // The spinner shown here is hidden by openGuide when the picker appears, or by
                // onFavoriteMoved / onFavoriteMoveError.
                showLoadingSpinner();
                openGuide(favorite);
            }

            @Override
            public void onFavoriteMoved(final Favorite favorite) {

                // The fragment may already be detached when the bag add completes.
                if (getContext() == null) {
                    return;
                }

                // After the item has gone to the bag, the favorite is deleted on the server; only
                // a successful delete removes the row, closes the picker and animates the item
                // from the view toward the bag indicator.
                FavoritesManager.deleteFavorite(favorite.getMainArticle().getArticleCode(), getContext(), response -> {

                    if (response.isSuccess()) {
                        mFavoriteAdapter.removeFavorite(favorite);
                        closeGuide();
                        final AddFavoriteToBagAnimation animation = new AddFavoriteToBagAnimation(view, mBagIndicator);
                        animation.startAnimation(favorite);
                        refreshNavigationDrawerBadges();
                        checkIfEmpty();
                    } else {
                        ErrorDialog.showBasicErrorDialog(getActivity(),
                                Texts.get(getActivity(), "favorites.remove.error.header.text"),
                                Texts.get(getActivity(), "favorites.remove.error.message.text"),
                                null);
                    }

                    hideLoadingSpinner();
                });

            }

            @Override
            public void onFavoriteMoveError(HMError error) {
                // A null error falls back to the generic connection dialog; otherwise the dialog
                // is built from the error itself.
                if (error == null) {
                    onDataLoadFailure();
                } else {
                    ErrorDialog.showSmartErrorDialog(getActivity(), error, false);
                }
                hideLoadingSpinner();
            }
        };
    }

    private void checkIfEmpty() {
        if (mFavoriteAdapter.isEmpty()) {
            mEmptyFavorites.setVisibility(View.VISIBLE);
        } else {
            mEmptyFavorites.setVisibility(View.GONE);
        }
    }

    private void setupListener(View view1) {
        // The empty-state button navigates to the start link resource.
        view1.findViewById(R.id.favorite_empty_button).setOnClickListener(view -> {
            if (getContext() != null) {
                Router.gotoLink(getContext().getString(R.string.router_link_start), getContext());
            }
        });

        mDimBackground.setOnClickListener(view -> {
            if (mSizeContainer.getVisibility() == View.VISIBLE) {
                closeGuide();
                // Makes the overlay stop taking clicks once the picker is closing.
                mDimBackground.setClickable(false);
            }
        });

        // Taps on the root view also close an open picker.
        view1.setOnClickListener(view -> {
            if (mSizeContainer.getVisibility() == View.VISIBLE) {
                closeGuide();
            }
        });

        mAnimationSlideOut.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the slide-out to finish so it stays visible while animating;
                // until then the visibility checks in handleBack and the tap handlers still treat
                // the picker as open.
                mSizeContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets to the content page with loading shown; also the target of the try-again button.
     */
    private void loadFavorites() {
        mLoadingText.setVisibility(View.VISIBLE);
        showLoadingSpinner();
        mContentPage.setVisibility(View.VISIBLE);
        mErrorPage.setVisibility(View.GONE);

        if (getContext() != null) {
            FavoritesManager.listFavorites(getContext(), new FavoritesManager.OnFavoritesLoadedListener() {
                @Override
                public void onFavoritesLoaded(Collection<Favorite> favorites) {
                    // Results are dropped if the fragment detached while the list was loading.
                    if (getContext() != null) {
                        if (CollectionUtil.isEmpty(favorites)) {
                            // With no favorites, the empty view is shown and no product request is
                            // made.
                            mEmptyFavorites.setVisibility(View.VISIBLE);
                            mLoadingText.setVisibility(View.INVISIBLE);
                            hideLoadingSpinner();
                            return;
                        }
                        loadProducts(getContext(), favorites);
                    }
                }

                @Override
                public void onFavoritesFailedLoading() {
                    if (getContext() != null) {
                        mLoadingText.setVisibility(View.INVISIBLE);
                        hideLoadingSpinner();
                        onDataLoadFailureTryAgain();
                    }
                }
            });
        }
    }

    private void loadProducts(Context requestContext, Collection<Favorite> favorites) {

        // Copy of the same Favorite objects, so products attached later by findFavoriteProduct are
        // visible through this list.
        final List<Favorite> favoriteList = new ArrayList<>(favorites);

        final List<String> articleCodes = new ArrayList<>();
        // One request covers every favorite, built from the main article codes.
        for (Favorite favorite : favorites) {
            articleCodes.add(favorite.getMainArticle().getArticleCode());
        }

        final FetchDAParser parser = new FetchDAParser(requestContext);
        final HmRequest request = new HmRequest.Builder(requestContext)
                .get()
                .service(WebService.Service.PRODUCTS_FETCH_DA)
                .serviceArguments(FetchDAParser.parameterListToString(articleCodes), false)
                .parser(parser)
                .create();
        request.enqueue(response -> {
            if (getContext() != null) {
                if (!response.isSuccess()) {
                    onDataLoadFailure();
                } else {
                    // Each product is paired with a used flag, starting false, so one returned
                    // product is attached to at most one favorite.
                    final List<Pair<Product, Boolean>> favoriteProducts = new ArrayList<>();
                    for (Product product : parser.getProducts()) {
                        favoriteProducts.add(new Pair<Product, Boolean>(product, false));
                    }

                    // One count per favorite; findFavoriteProduct counts down synchronously in a
                    // finally block, so by the time await runs the count is already zero and it
                    // returns without blocking.
                    CountDownLatch latch = new CountDownLatch(favorites.size());

                    for (Favorite favorite : favorites) {
                        findFavoriteProduct(favorite, favoriteProducts, latch::countDown);
                    }

                    try {
                        latch.await();
                        mFavoriteAdapter.setFavoriteList(favoriteList);
                        // First prefetch; if no row is laid out yet, findLastVisibleItemPosition
                        // returns -1, giving a bound of 4 and covering indexes 0 to 3.
                        loadExtraForNextFavorites();
                        hideLoadingSpinner();
                        checkIfEmpty();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        DebugUtils.warn("InterruptedException from  CountDownLatch " , e);
                    }
                }
                // Runs for both success and failure, so the loading text and spinner are cleared
                // either way.
                mLoadingText.setVisibility(View.INVISIBLE);
                hideLoadingSpinner();
            }
        });
    }

    private void loadExtraForNextFavorites() {
        // Example: bound 4, last visible row 6, list of 9: the new bound is 11, clamped to 9, so
        // indexes 4 to 8 are enqueued.
        int firstIndexToEnqu = mLastEnquedFavoriteIndex;
        final LinearLayoutManager layoutManager = (LinearLayoutManager)mFavoritesRecyclerView.getLayoutManager();
        final int indexToEnqu = PAGE_SIZE_FOR_FAVORITE_EXTRAS + layoutManager.findLastVisibleItemPosition();
        mLastEnquedFavoriteIndex = indexToEnqu;
        final List<Favorite> favoriteList = mFavoriteAdapter.getFavoriteList();
        // Clamp keeps the loop inside the list when the look-ahead passes its end.
        if (mLastEnquedFavoriteIndex > favoriteList.size()) {
            mLastEnquedFavoriteIndex = favoriteList.size();
        }
        for (int i = firstIndexToEnqu; i < mLastEnquedFavoriteIndex; i++) {
            final Favorite favorite = favoriteList.get(i);
            addArticlesAndSetCurrentArticle(favorite);
        }
    }

    /**
     * Linear scan for the first unused product whose product code equals the favorite's main
     * article product number; if none matches, the favorite's product is left unchanged.
     */
    private void findFavoriteProduct(Favorite favorite, List<Pair<Product, Boolean>> searchProductList, LoadArticlesCallback loadArticlesCallback) {
        boolean found = false;

        ListIterator<Pair<Product, Boolean>> frames = searchProductList.listIterator();

        try {
            while (frames.hasNext() && !found) {
                Pair<Product, Boolean> frame = frames.next();
                Product product = frame.first;

                if (product != null && product.getProductCode().equals(favorite.getMainArticle().getProductNumber())) {

                    if (frame.second != null && !frame.second) {
                        // Pair is immutable, so the used flag is set by replacing the element
                        // through the iterator.
                        frames.set(new Pair<Product, Boolean>(product, true));
                        found = true;
                        favorite.setProduct(product);
                    }
                }
            }
        } finally {
            //Need to make sure we countdown even if exception is raised!
            loadArticlesCallback.onReturn();
        }

    }

    private void onDataLoadFailure() {
        // Only shows a dialog; the current page stays as it is.
        ErrorDialog.showBasicErrorDialog(getActivity(), Texts.get(getActivity(), "error.no.connection.to.service"));
    }

    private void onDataLoadFailureTryAgain() {
        // Swaps to the error page; the try-again listener is reattached on each failure and
        // reloads from scratch.
        mContentPage.setVisibility(View.GONE);
        mErrorPage.setVisibility(View.VISIBLE);

        mTryAgainButton.setOnClickListener(view -> loadFavorites());
    }

    private void addArticlesAndSetCurrentArticle(final Favorite favorite) {

        // Skips favorites whose current article already has sizes, and favorites with a request
        // already in flight.
        if ((favorite.getProduct().getCurrentArticle() != null
                && favorite.getProduct().getCurrentArticle().availableSizes != null)
                || mFavoriteArticleRequests.containsKey(favorite)) {
            // Everything is downloaded and nothing more to be done
            return;
        }

        final WebService.Service productService = WebService.Service.PRODUCT_INFO;

        final String[] productServiceArguments = {favorite.getProduct().getProductCode(), favorite.getProduct().getArticleCode()};

        final ProductInfoParser parser = new ProductInfoParser(getContext());
        // The parser gets the favorite's own product; the callback then reads the articles back
        // from favorite.getProduct().
        parser.setProduct(favorite.getProduct());
        if (getContext() != null) {
            final HmRequest productRequest = new HmRequest.Builder(getContext())
                    .get()
                    .service(productService)
                    .serviceArguments(productServiceArguments)
                    .parser(parser)
                    .create();
            // Registered before enqueue so later calls for the same favorite return early and
            // onStop can cancel it.
            mFavoriteArticleRequests.put(favorite, productRequest);
            productRequest.enqueue(response -> {

                // Removed first, whatever the outcome, so a failed favorite can be requested again
                // later.
                mFavoriteArticleRequests.remove(favorite);

                if (response.isSuccess()) {

                    final Product product = favorite.getProduct();

                    if (product.getArticles() != null) {
                        List<Product.ProductArticle> articles = Arrays.asList(product.getArticles());
                        // Selects the article matching the favorite's main article code; with no
                        // match the current index is unchanged, and with several matches the last
                        // one wins.
                        for (int i = 0; i < articles.size(); i++) {
                            Product.ProductArticle article = articles.get(i);
                            if (article.articleCode.equals(favorite.getMainArticle().getArticleCode())) {
                                product.setCurrentArticleIndex(i);
                            }
                        }
                        // Notified only when articles arrived; set by waitForArticleDownload for
                        // the favorite the user is adding.
                        if (mOnFavoritesArticleDownloadedListener != null) {
                            mOnFavoritesArticleDownloadedListener.onArticleLoaded(favorite);
                        }
                    }
                } else {
                    ErrorDialog.showGeneralErrorDialog(mActivity, false);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending detail requests are cancelled when the fragment stops, so their callbacks do not
        // run afterward.
        for (HmRequest request : mFavoriteArticleRequests.values()) {
            request.cancel();
        }
        mFavoriteArticleRequests.clear();
    }

    private void openGuide(final Favorite favorite) {

        // Without sizes the picker cannot be filled; waitForArticleDownload reopens it once the
        // details arrive.
        if (favorite.getProduct().getCurrentArticle() == null
                || favorite.getProduct().getCurrentArticle().availableSizes == null) {
            waitForArticleDownload(favorite);
            return;
        }

        List articleSizes = Arrays.asList(favorite.getProduct().getCurrentArticle().availableSizes);

        if (!CollectionUtil.isEmpty(articleSizes)) {

            // A single size needs no choice, so the favorite goes straight to AddToBagUtil without
            // showing the picker.
            if (articleSizes.size() == 1) {
                AddToBagUtil.addFavoriteToBag(getContext(), favorite, mFavoriteCallback);
            } else {
                mSizeContainer.startAnimation(mAnimationSlideIn);
                mDimBackground.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_overlay));
                mSizeContainer.setVisibility(View.VISIBLE);
                mDimBackground.setVisibility(View.VISIBLE);
                // The overlay takes clicks only while the picker is open; closeGuide turns this
                // off again.
                mDimBackground.setClickable(true);

                final ImageLoader imageLoader = ImageLoader.getInstance(getContext());

                final Media secondaryImage = favorite.getMainArticle().getSecondaryImage();
                final Media primaryImage = favorite.getMainArticle().getPrimaryImage();
                if (secondaryImage != null)
                {
                    // The secondary image is used only when it is a still-life front; otherwise
                    // the primary image is shown.
                    if (secondaryImage.getType().equals(Media.TypeEnum.STILL_LIFE_FRONT)) {
                        imageLoader.load(new UrlUtil()
                                .createImageUrl(getContext(), secondaryImage.getUrl())).into(mSizeGuideProductImage);
                    } else {
                        imageLoader.load(new UrlUtil()
                                .createImageUrl(getContext(), primaryImage.getUrl())).into(mSizeGuideProductImage);
                    }
                } else {
                    imageLoader.load(new UrlUtil()
                            .createImageUrl(getContext(), primaryImage.getUrl())).into(mSizeGuideProductImage);
                }

                mSizeGuideProductName.setText(favorite.getMainArticle().getName());
                mSizeGuideProductColor.setText(favorite.getMainArticle().getColourDescription());
                hideLoadingSpinner();
                mSizeAdapter.setSizeData(articleSizes, mFavoriteCallback, favorite);
                mSizeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void closeGuide() {
        // Only starts the animations; the container becomes GONE when the slide-out listener
        // fires.
        mSizeAdapter.clearSizeAdapter();
        mSizeContainer.startAnimation(mAnimationSlideOut);
        mDimBackground.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_overlay));
        mDimBackground.setClickable(false);
    }

    @Override
    protected boolean handleBack() {
        if (mSizeContainer.getVisibility() == View.VISIBLE) {
            closeGuide();
            return true;
        } else {
            return super.handleBack();
        }
    }

    private void waitForArticleDownload(final Favorite favorite) {
        // Only one listener is kept; a newer call replaces it, and the identity check ignores
        // responses for other favorites.
        mOnFavoritesArticleDownloadedListener = new OnFavoritesArticleDownloadedListener() {
            @Override
            public void onArticleLoaded(Favorite favoriteStub) {
                if (favoriteStub == favorite) {
                    openGuide(favorite);
                    mOnFavoritesArticleDownloadedListener = null;
                }
            }
        };
        // If a request for this favorite is already in flight, this returns early, and the
        // listener still fires when that request completes.
        addArticlesAndSetCurrentArticle(favorite);
    }

    private interface OnFavoritesArticleDownloadedListener {
        void onArticleLoaded(final Favorite favorite);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_listning_menu, menu);

        final MenuItem item = menu.findItem(R.id.menu_item_bag);
        OptionsMenuUtils.setBagActionButton(item, getContext());

        // Captured here for AddFavoriteToBagAnimation in onFavoriteMoved.
        mBagIndicator = OptionsMenuUtils.getBagIndicator(item);
    }

    public void trackPageView(){
        // Called from onCreateView, so a page view is recorded each time the view is created.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(PAGE_ID);
        pageView.setPageCategory(PAGE_CATEGORY);
        TealiumUtil.trackPageView(pageView);
    }
}
