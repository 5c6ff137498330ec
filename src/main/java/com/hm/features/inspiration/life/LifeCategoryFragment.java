/*
 * Shows one category of teasers as a scrolling list, with an optional spinner header for picking a
 * subcategory. onCreateView builds the list once and starts loadCategory, which fetches and parses
 * the category on a worker thread and hands the teaser URLs to a TeaserLoader. loadNextTeaserBatch
 * then pulls batches from that loader on another worker thread and fills the adapter on the UI
 * thread. mState keeps scrolling and subcategory changes from starting a new load until the
 * previous one has finished, and mCancelLoading stops pending work once the view is destroyed. On
 * destruction the scroll position and subcategory are reported to a listener so a later instance
 * can restore them.
 */
package com.hm.features.inspiration.life;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserLoader;
import com.hm.features.inspiration.life.teaser.TeaserView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.scom.HmRequest;
import com.hm.utils.DebugUtils;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles the loading of a category of teasers.
 * 
 */
public class LifeCategoryFragment extends HMFragment implements AdapterView.OnItemSelectedListener,
        HMActivity.OnReloadListener, TealiumPage {

    /**
     * Bundle keys for the newInstance arguments; scroll_pos and scroll_offset are the list
     * position and pixel offset later handed to setSelectionFromTop.
     */
    private static final String ARGS_CATEGORY = "category";
    private static final String ARGS_SELECTED_SUBCAT = "selected_subcat";
    private static final String ARGS_SHOW_SUBCAT_MENU = "show_subcat_menu";
    private static final String ARGS_POSITION = "scroll_pos";
    private static final String ARGS_OFFSET = "scroll_offset";

    /**
     * In milliseconds: after the first batch is shown, the subcategory header waits 1000 ms and
     * then scrolls away over 500 ms.
     */
    private static final int HIDE_SUBCATEGORY_DELAY = 1000;
    private static final int HIDE_SUBCATEGORY_DURATION = 500;

    /**
     * mState becomes STATE_LOADING synchronously whenever loadCategory or loadNextTeaserBatch
     * starts, and becomes STATE_LOADED on the UI thread once teasers or the empty view are shown.
     */
    private static final int STATE_LOADED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_INIT = 2;

    private int mState = STATE_INIT;

    /**
     * Set in onDestroyView and checked by the worker threads and UI runnables before they touch
     * the fragment, so loads that finish after the view is gone are dropped.
     */
    private boolean mCancelLoading;

    /**
     * Position given through setOnFragmentDestroyedListener and reported back unchanged through
     * onFragmentDestroyed.
     */
    private int mId;

    private OnFragmentDestroyedListener mListener;

    /**
     * Event sent when a LifeCategoryFragment has been destroyed and its state can now be retrieved.
     */
    public interface OnFragmentDestroyedListener {

        public void onFragmentDestroyed(int position, String subcategoryId, int scrollPosition, int scrollOffset);
    }

    private View mCategoryHeader;

    private TeaserAdapter mAdapter;

    private TeaserLoader mTeaserLoader;

    /**
     * Main scrollable ListView.
     */
    private ListView mListView;

    /**
     * Screen width.
     */
    private int mScreenWidth;

    /**
     * Host prefix put in front of every category URL and passed to each TeaserLoader.
     */
    private String mLifeHost;

    /**
     * Set up only when the category has subcategories; mShowSubcategoryMenu then comes from the
     * arguments and is cleared after the header has been hidden once.
     */
    private SubcategoryAdapter mSubcatAdapter;
    private boolean mShowSubcategoryMenu;
    private String mSelectedSubcatId;

    /**
     * Cleared by the first touch scroll, which cancels the automatic scroll that hides the
     * subcategory header.
     */
    private boolean mNeverBeenTouched = true;

    private View mEmptyView;

    /**
     * Page id and category of the last parsed category; null until a category with teasers has
     * loaded, and trackPageView does nothing while it is null.
     */
    private CategoryParser.CategoryMetrics mCategoryMetrics;

    /**
     * Instantiates a new LifeCategoryFragment fragment, sending the LifeCategory bundle, and an option to display a
     * subcategory menu above the category.
     */
    public static Fragment newInstance(final LifeCategory contents,
                                       final boolean showSubcatMenu,
                                       final String selectedSubcatId,
                                       final int savedScrollPos,
                                       final int savedOffset) {
        final LifeCategoryFragment fragment = new LifeCategoryFragment();

        final Bundle bundle = new Bundle();

        bundle.putSerializable(ARGS_CATEGORY, contents);

        bundle.putBoolean(ARGS_SHOW_SUBCAT_MENU, showSubcatMenu);

        // With a null id nothing is stored, so onCreateView reads null back and makes no
        // preselection.
        if (selectedSubcatId != null) {
            bundle.putString(ARGS_SELECTED_SUBCAT, selectedSubcatId);
        }

        bundle.putInt(ARGS_POSITION, savedScrollPos);

        bundle.putInt(ARGS_OFFSET, savedOffset);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When getCachedView supplies a view, all setup and the initial load below are skipped and
        // that view is returned as it is.
        View cachedView = getCachedView(container);

        if (cachedView == null) {
            setOnReloadListener(this);

            cachedView = inflater.inflate(R.layout.life_category_fragment, container, false);

            final Context appCtx = mActivity.getApplicationContext();

            mAdapter = new TeaserAdapter(mActivity, ScreenUtils.useLargeImages(mActivity));

            mListView = (ListView) cachedView.findViewById(R.id.life_listview_teasers);
            mListView.setOnScrollListener(mOnScrollListener);

            mLoadingFooter = inflater.inflate(R.layout.life_teaser_list_footer, mListView, false);
            mLoadingSpinnerView = (ImageView) mLoadingFooter.findViewById(R.id.life_teaser_list_footer_imageview_spinner);

            // Animate the list items as they are laid out
            final LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(appCtx,
                    R.anim.list_layout_controller);

            mListView.setLayoutAnimation(animationController);

            final Bundle args = getArguments();
            // current starts as the parent category and may be replaced by the chosen subcategory
            // below; its URL is what the first load fetches.
            LifeCategory current = (LifeCategory) args.getSerializable(ARGS_CATEGORY);

            // A subcategory menu is only shown when the category has subcategories.
            final List<LifeCategory> list = current.getSubCategories();

            if (list != null && !list.isEmpty()) {
                // Create the adapter (contents from list) and header inflate and store it.
                mSubcatAdapter = new SubcategoryAdapter(mActivity, R.layout.life_teaser_subcategory_item,
                                                        R.id.life_teaser_subcategory_name, list);
                mCategoryHeader = inflater.inflate(R.layout.life_teaser_list_header, mListView, false);

                // Fetch spinner and assign listener and adapter.
                Spinner categorySpinner = (Spinner) mCategoryHeader.findViewById(R.id.life_teaser_subcategory_spinner);
                categorySpinner.setOnItemSelectedListener(this);
                categorySpinner.setAdapter(mSubcatAdapter);

                // Initialize selection with current selected category, if any. Or default to 0.
                final String catId = args.getString(ARGS_SELECTED_SUBCAT);
                if (catId != null) {
                    final int index = mSubcatAdapter.getIndexOf(catId);

                    // An index of 0 or below leaves the spinner on its first entry, current on the
                    // parent category and mSelectedSubcatId null. For example, a stored id found
                    // at index 2 selects the third entry and the first load fetches that
                    // subcategory's URL instead of the parent's.
                    if (index > 0) {
                        categorySpinner.setSelection(index);
                        current = list.get(index);
                        mSelectedSubcatId = current.getId();
                    }
                }

                mListView.addHeaderView(mCategoryHeader);
                mShowSubcategoryMenu = args.getBoolean(ARGS_SHOW_SUBCAT_MENU);
            }

            // On older platform versions ListView accepts footers only if one was added before
            // setAdapter, which is why the footer is attached here first.
            mListView.addFooterView(mLoadingFooter);
            mListView.setAdapter(mAdapter);
            /*
             * The footer is only attached while the adapter is set and removed right away; it is added again while
             * more teasers are loading.
             */
            mListView.removeFooterView(mLoadingFooter);

            mEmptyView = cachedView.findViewById(R.id.life_category_empty_view_root);

            setupLoadingSpinner(cachedView, R.id.life_category_fragment_imageview_spinner);

            // Must be set before loadCategory below, which builds its URL from it.
            mLifeHost = HMProperties.getProperty(mActivity, mActivity.getString(R.string.property_life_hostname));

            // Replaces the list contents and restores the saved scroll position from the
            // arguments.
            loadCategory(current.getUrl(), true, true);
        }

        return cachedView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers returning to a page that is already loaded and visible; the first view of a page
        // is tracked from loadCategory once the metrics arrive.
        if (getUserVisibleHint() && mState == STATE_LOADED) {
            trackPageView();
        }
    }

    @Override
    public void onReload() {
        // Reloading is delegated to the hosting MainActivity; under any other activity it does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshLife();
        }
    }

    @Override
    public void onDestroyView() {
        cacheView();

        final ImageLoader loader = ImageLoader.getInstance(getActivity());
        // Cancels the image requests still queued under this tag.
        loader.cancelTag("IMAGE_LOADING_TAG");

        setOnReloadListener(null);

        // Raised before the listener is notified, so any worker thread or posted runnable still
        // pending bails out.
        mCancelLoading = true;

        if (mListener != null) {
            // The first visible list position and the top edge of the first visible child are what
            // setSelectionFromTop needs to put the list back in the same place; they reach the
            // next instance through LifeFeedAdapter and newInstance.
            final int position = mListView.getFirstVisiblePosition();
            final View subCategoryHeader = mListView.getChildAt(0);
            final int destination = subCategoryHeader != null ? subCategoryHeader.getTop() : 0;
            mListener.onFragmentDestroyed(mId, mSelectedSubcatId, position, destination);
        }

        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Width handed to each TeaserLoader created in loadCategory.
        mScreenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * ListView.OnScrollListener to detect when the end of the list has been reached.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        /** {@inheritDoc} */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Image loading is paused during a fling and resumed when the list is idle or dragged
            // by touch.
            switch (scrollState) {

                // No scrolling is currently taking place.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    TeaserView.resumeImageLoading(getActivity());
                    break;

                // The view is being scrolled by the user.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // Only the first touch matters: once this is cleared, hideSubcategoryMenu no
                    // longer scrolls the header away.
                    if (mNeverBeenTouched) {
                        mNeverBeenTouched = false;
                    }

                    TeaserView.resumeImageLoading(getActivity());
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    TeaserView.pauseImageLoading(getActivity());
                    break;

                default:
                    break;
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging starts only from STATE_LOADED and only when the adapter holds teasers. For
            // example, with 10 teasers, firstVisibleItem 6 plus visibleItemCount 4 gives 10, which
            // is at least 10 and triggers a load.
            if (mState == STATE_LOADED
                && firstVisibleItem + visibleItemCount >= mAdapter.getCount()
                && mAdapter.getCount() > 0) {
                // Load more teasers
                if (!mTeaserLoader.fullyLoaded()) {
                    // URLs left in the current set are loaded and appended with the footer
                    // spinner; once the set is used up, the next set is fetched through
                    // loadCategory and its teasers are appended too.
                    loadNextTeaserBatch(false, false, false);
                } else if (mTeaserLoader.hasNextSet()) {
                    loadCategory(mTeaserLoader.getNextSet(), false, false);
                }
            }
        }
    };

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View arg1, final int position, final long id) {

        final LifeCategory selectedSubcat = mSubcatAdapter.getItem(position);

        // Selections that arrive while a load runs are ignored. Otherwise the list is emptied and
        // the subcategory's URL is loaded behind the full-screen spinner, without reapplying the
        // saved scroll position.
        if (mState == STATE_LOADED) {
            mAdapter.setTeasers(null, null);
            mAdapter.notifyDataSetChanged();

            loadCategory(selectedSubcat.getUrl(), true, false);

            // Kept so that onDestroyView reports the chosen subcategory.
            mSelectedSubcatId = selectedSubcat.getId();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0) {

    }

    /**
     * clearCurrent shows the full-screen spinner and later makes the first batch replace the list
     * instead of appending to it; setScrollPos is passed through to loadNextTeaserBatch.
     */
    private void loadCategory(final String categoryUrl, final boolean clearCurrent, final boolean setScrollPos) {

        mState = STATE_LOADING;

        if (clearCurrent) {
            showLoadingSpinner();
        }

        // categoryUrl is a path relative to mLifeHost, both for the first load and for next sets.
        final String url = mLifeHost + categoryUrl;

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Checked both before and after the blocking request, so a fragment destroyed
                    // in between does no further work.
                    if (mCancelLoading) {
                        return;
                    }

                    final CategoryParser categoryParser = new CategoryParser();

                    int status = new HmRequest.Builder(mActivity).url(url).parser(categoryParser).get().create()
                            .execute().getStatus();

                    if (mCancelLoading) {
                        return;
                    }

                    final ArrayList<String> urls;

                    urls = categoryParser.getTeasersUrls();

                    // A status of 1 means the request succeeded.
                    if (status != HmRequest.STATUS_OK) {

                        DebugUtils.warn("Could not load life category.");
                        // A failed request shows the no-connection popup and creates no
                        // TeaserLoader.
                        ErrorDialog.showNoConnectionToServerPopup(mActivity);

                    } else {
                        // With no teaser URLs the empty view is shown instead of the list and the
                        // state becomes loaded without a TeaserLoader being created.
                        if (urls.isEmpty()) {

                            hideLoadingSpinner();

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Push the empty view up while the teaser list has not been shown yet.
                                    if (mListView.getVisibility() == View.INVISIBLE) {
                                        mEmptyView.setPadding(
                                                0,
                                                0,
                                                0,
                                                getResources().getDimensionPixelSize(
                                                        R.dimen.life_empty_view_bottom_padding));
                                    } else {
                                        mEmptyView.setPadding(0, 0, 0, 0);
                                    }

                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mState = STATE_LOADED;
                                }
                            });

                        } else {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            });

                            // Stored before tracking so that trackPageView, here and in later
                            // onResume calls, has metrics to send.
                            mCategoryMetrics = categoryParser.getMetrics();
                            
                            if (getUserVisibleHint()) {
                                trackPageView();
                            }

                            // Each load replaces the previous TeaserLoader, including loads of a
                            // next set, so fullyLoaded and hasNextSet then refer to the newest
                            // set.
                            mTeaserLoader = new TeaserLoader(mActivity, mLifeHost, urls, mScreenWidth,
                                    categoryParser.getNextSet(), categoryParser.getSmallTeasers());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Started from the UI thread; loadNextTeaserBatch spawns its
                                    // own worker for the blocking part.
                                    loadNextTeaserBatch(clearCurrent, false, setScrollPos);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugUtils.error(e);
                }
            }
        }).start();
    }

    /**
     * Turns off loading screen and populates the teaser list
     * 
     * @param clearCurrent
     *            if you don't want to append the new teasers, but replace the current ones
     * @param skipSpinner
     *            whether to load the next batch without loading spinners
     */
    private void loadNextTeaserBatch(final boolean clearCurrent, final boolean skipSpinner, final boolean setScrollPos) {

        mState = STATE_LOADING;

        // The footer spinner appears only for a plain append; a replace uses the full-screen
        // spinner from loadCategory, and skipSpinner is used for the catch-up batches below.
        if (!(clearCurrent || skipSpinner)) {
            showListLoadingSpinner();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (mCancelLoading) {
                    return;
                }

                // loadNextBatch blocks on this worker thread; the cancel flag is checked again
                // afterwards and once more on the UI thread.
                final List<Teaser> teasers = mTeaserLoader.loadNextBatch();
                final List<Teaser> smallTeasers = mTeaserLoader.getSmallTeasers();

                if (mCancelLoading) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mCancelLoading) {
                            return;
                        }

                        if (clearCurrent) {
                            mAdapter.setTeasers(teasers, smallTeasers);
                        } else {
                            mAdapter.addTeasers(teasers, smallTeasers);
                        }

                        final Bundle args = getArguments();
                        // The saved position from the arguments is read on every batch, not only
                        // when setScrollPos is set.
                        final int position = args.getInt(ARGS_POSITION);

                        // Avoid out of bounds position
                        if (mAdapter.getCount() <= position) {
                            // While fewer teasers than the saved position are loaded, another
                            // batch is appended without a spinner, and notifying, showing the list
                            // and the state change wait for it. For example, with a saved position
                            // of 25 and batches of 10, three batches load before the list appears;
                            // if the loader runs out first, the list is shown with what exists.
                            if (!mTeaserLoader.fullyLoaded()) {
                                loadNextTeaserBatch(false, true, true);
                                return;
                            }
                        }

                        mAdapter.notifyDataSetChanged();

                        if (mShowSubcategoryMenu) {
                            // Hides the header only on the first load of a fragment created with
                            // the menu flag set.
                            hideSubcategoryMenu();
                        }

                        mListView.setVisibility(View.VISIBLE);

                        if (setScrollPos) {
                            // Posted so that the selection is applied after the list has laid out
                            // the new rows.
                            mListView.post(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.setSelectionFromTop(position, args.getInt(ARGS_OFFSET));
                                }
                            });

                            // The full-screen spinner is hidden for both restore and replace
                            // loads; only plain appends used the footer spinner.
                            hideLoadingSpinner();
                        } else if (clearCurrent) {
                            hideLoadingSpinner();
                        } else {
                            hideListLoadingSpinner();
                        }

                        // Reaching the loaded state here re-enables paging in onScroll and
                        // subcategory changes.
                        mState = STATE_LOADED;
                    }
                });
            }
        }).start();
    }
    
    /**
     * Sends a page view built from the last category metrics, or nothing if none have been parsed
     * yet.
     */
    public void trackPageView() {
        if (mCategoryMetrics == null) {
            return;
        }
        
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(mCategoryMetrics.getPageId());
        pageView.setPageCategory(mCategoryMetrics.getPageCategory());
        
        TealiumUtil.trackPageView(pageView);
    }

    private void hideSubcategoryMenu() {

        // Runs once per fragment, since mShowSubcategoryMenu is cleared whether or not the list
        // scrolled.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mNeverBeenTouched && !mCancelLoading) {

                    // Scrolling by the header's height moves it just out of view and leaves the
                    // first teaser at the top.
                    final int destination = mCategoryHeader.getHeight();

                    mListView.smoothScrollBy(destination, HIDE_SUBCATEGORY_DURATION);
                }

                mShowSubcategoryMenu = false;
            }
        }, HIDE_SUBCATEGORY_DELAY);
    }

    /**
     * Loading spinner placed at the bottom of the teaser list.
     */
    private View mLoadingFooter;
    /**
     * Image view of spinner.
     */
    private ImageView mLoadingSpinnerView;

    /**
     * The footer is added to the list before its frame animation starts; hideListLoadingSpinner
     * undoes both steps in reverse order.
     */
    private void showListLoadingSpinner() {
        mListView.addFooterView(mLoadingFooter);

        final AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingSpinnerView.getDrawable();

        animationDrawable.start();
    }

    private void hideListLoadingSpinner() {

        ((AnimationDrawable) mLoadingSpinnerView.getDrawable()).stop();

        mListView.removeFooterView(mLoadingFooter);
    }

    /**
     * Both values are used only in onDestroyView, where number comes back as the position argument
     * of onFragmentDestroyed.
     */
    public void setOnFragmentDestroyedListener(final OnFragmentDestroyedListener listener, int number) {
        mListener = listener;
        mId = number;
    }
}
