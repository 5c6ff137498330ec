/*
 * Shows a paged list of teasers for one tag, fetched from the Life host in two stages. onCreate
 * takes the search path from the Base64 "uri" parameter of the "extra_link_tail" argument. onStart
 * then runs LoadBatchesOperation on a background thread, which fetches a page holding batch URLs,
 * a result count, the tag name and the URL of the next page. On the UI thread those batch URLs are
 * appended, and LoadSearchResultsOperation fetches the teasers of the batch at index
 * mNrOfLoadedBatches; that index advances only when the teasers reach the adapter. Scrolling to
 * the end repeats either stage, with mLoadingState blocking overlapping loads and mLoadGeneration
 * discarding results of loads begun before the last onStop.
 */
package com.hm.features.inspiration.life.tag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserParser;
import com.hm.features.inspiration.life.teaser.TeaserView;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.scom.HmRequest;
import com.hm.utils.ScreenUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Acts as its own reload listener, so onReload can restart the load after a failed request. It is
 * also a TealiumPage whose page view carries the category and page IDs from the latest batch
 * response.
 */
public class TagSearchResultsFragment extends HMFragment implements
        HMActivity.OnReloadListener, TealiumPage {

    //---------------------------------------------------------------------------------------------

    /** The extra uri searchUri. */
    public static final String EXTRA_SEARCH_URI = "searchUri";

    /** The loading state constants. */
    private static final int LOADING_STATE_IDLE = 0;
    /**
     * Only these two values are used; while LOADING is set, onScroll and
     * loadTagSearchResultBatches start nothing new until a teaser batch reaches the adapter or the
     * state is reset by onStop, onReload or a new instance.
     */
    private static final int LOADING_STATE_LOADING = 1;

    // /////////////////////////////
    // Members
    // ///////////////////////////
    /** The URLs of the search result batches. */
    private final ArrayList<String> mTagSearchResultBatches = new ArrayList<String>();

    /** The URL to retreive the next set of tagResults. */
    private String mNextSearchUrl;

    /** The original search URL */
    private String mOriginalSearchUrl;

    /** The life host. */
    private String mLifeHost;

    /** The adapter */
    private TagSearchResultsAdapter mAdapter;

    /** The list view for tag search results */
    private ListView mTeaserList;

    /** The number of batches loaded. */
    private int mNrOfLoadedBatches;

    /** The loading footer view and spinner. */
    private View mLoadingFooter;
    private ImageView mLoadingFooterSpinner;

    /** The loading state. */
    private static int mLoadingState = LOADING_STATE_IDLE;

    /**
     * Both IDs are written from the batch loader thread and stay null until a batch response
     * succeeds.
     */
    private String mMetricsCategoryId;
    private String mMetricsPageId;

    /** Flag that tells whether the fragment is running. */
    private boolean mFragmentRunning = false;

    /** Counts the stops, so a load started before the last stop drops its result. */
    private int mLoadGeneration;

    /**
     * Constructor. Resets the shared loading state.
     */
    public TagSearchResultsFragment() {
        // mLoadingState is static and so shared by every instance of this class; creating a new
        // fragment puts it back to idle so a LOADING value left by an earlier instance cannot
        // block this one.
        mLoadingState = LOADING_STATE_IDLE;
        mFragmentRunning = false;
    }

    // ---------------------------------------------------------------------------------------------
    // Overrides
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // getArguments must be set and hold an "extra_link_tail" string, which is parsed twice:
        // here for the search path and in onCreateView for the tag name.
        super.onCreate(savedInstanceState);

        // Get the next search uri out of the extra text in the fragment
        // parameters.
        mOriginalSearchUrl = getSearchUrl(getArguments().getString(
                "extra_link_tail"));
        // mNextSearchUrl starts at the decoded search path and is replaced by each batch
        // response's next-set URL; a null or empty value ends paging through moreSetsofBatches.
        mNextSearchUrl = mOriginalSearchUrl;

        // Get the Life Hostname from the properties
        mLifeHost = HMProperties.getProperty(mActivity,
                getString(R.string.property_life_hostname));

        // Clear the List of searchResultBatches
        mTagSearchResultBatches.clear();

        // A new load starts wit zero batches
        mNrOfLoadedBatches = 0;

        // Get a new adapter
        mAdapter = new TagSearchResultsAdapter(mActivity,
                ScreenUtils.useLargeImages(mActivity));
    }

    /**
     * The reload listener is registered here and cleared in onDestroyView, so reloads are
     * requested only while the view exists; the adapter gets the "name" parameter as tag name at
     * once, while the title bar is filled later from the batch response.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // Register the reload listener.
        setOnReloadListener(this);

        final View view = inflater.inflate(R.layout.life_tag_search_results,
                container, false);

        // Instantiate list view for tag search results
        mTeaserList = (ListView) view
                .findViewById(R.id.life_tag_search_results_listview);
        // Instantiate loading footer and spinner
        mLoadingFooter = inflater.inflate(R.layout.life_teaser_list_footer,
                mTeaserList, false);
        // The footer is added before setAdapter and removed right after it because on older
        // platform versions a ListView wraps its adapter for footer support only if a footer
        // exists at setAdapter time; this lets showListLoadingSpinner add the footer later.
        mLoadingFooterSpinner = (ImageView) mLoadingFooter
                .findViewById(R.id.life_teaser_list_footer_imageview_spinner);

        // Add the footer view before the adapter is set
        mTeaserList.addFooterView(mLoadingFooter);

        // Associate the adapter for tag search results
        mTeaserList.setAdapter(mAdapter);

        // Remove the footer again; it is only shown while more results load.
        mTeaserList.removeFooterView(mLoadingFooter);

        // Set the tag name
        setTagName(getTagNameFromUrl(getArguments().getString(
                "extra_link_tail")));

        // Add the scroll listener to detect when the end of the list is
        // reached
        mTeaserList.setOnScrollListener(new TeaserScrollListener());

        clearActionBarButtons();

        // Setup loading spinner.
        setupLoadingSpinner(view,
                R.id.life_tag_search_results_imageview_spinner);

        // Return the populated view
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Image loading is resumed in case the scroll listener left it paused by a fling before
        // the fragment stopped.
        TeaserView.resumeImageLoading(getActivity());
        // Tell that the fragment is running
        mFragmentRunning = true;
        // Every start, including a return after onStop, goes through startLoading, which resumes
        // from the stage the last completed load reached.
        startLoading();
    }

    /**
     * This method starts the loading. if there are no loaded urls, this means
     * loading has not been done yet so it will start loading tag search result
     * batches. if some batches have already been loaded, and none results have
     * yet been loaded, spinner runs, to said that the loading is started.
     * Otherwise only the page view is tracked.
     * 
     */
    private void startLoading() {
        // Load search results
        if (mTagSearchResultBatches.size() <= 0) {
            // If there are no loaded urls, this means loading has not been done
            // yet
            // so it will start loading season searchResult batches
            loadTagSearchResultBatches();
        } else if (mNrOfLoadedBatches <= 0) {
            // If some batches have already been loaded, but no results have
            // yet been loaded, show the spinner and load the results of the
            // first batch
            showLoadingSpinnerWithoutDelay();
            // Example: the fragment stopped after 3 batch URLs arrived but before any teasers did,
            // so the batch list has size 3 and the count is 0; batch 0 is requested again. When
            // the count is above 0, the page view is tracked with the IDs kept from the earlier
            // batch response.
            loadTagSearchResults();
        } else {
            // Otherwise only track the page view
            trackPageView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentRunning = false;
        // Resetting to idle lets the next onStart begin a load; the generation bump makes the
        // UI-thread steps of any request still in flight return without touching the adapter,
        // batch list or counters.
        mLoadingState = LOADING_STATE_IDLE;
        mLoadGeneration++;
        hideLoadingSpinner();
        // Both spinners are hidden through the UI thread so a stopped fragment shows neither.
        hideListLoadingSpinner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentRunning = false;
    }

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Gets the search uri.
     * 
     * @param linkTail
     *            the link tail
     * 
     * @return the next search uri
     */
    private String getSearchUrl(final String linkTail) {
        // URI.create throws IllegalArgumentException if linkTail is not a valid URI; the "uri"
        // query value, already percent-decoded as UTF-8 by URLEncodedUtils, is then Base64-decoded
        // into the path that is appended to mLifeHost.
        final URI uri = URI.create(linkTail);
        final List<NameValuePair> values = URLEncodedUtils.parse(uri, "utf-8");
        final String encoded = getUriValue("uri", values);
        // The decoded bytes become a String in the platform default charset; a value that is not
        // valid Base64 makes Base64.decode throw IllegalArgumentException.
        final String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
        return decoded;
    }

    /**
     * Gets The tag name.
     * 
     * @param linkTail
     *            the link tail
     * 
     * @return the tag name
     */
    private String getTagNameFromUrl(final String linkTail) {
        // Same parsing as getSearchUrl, but the "name" value is returned as URLEncodedUtils
        // decoded it, with no Base64 step.
        final URI uri = URI.create(linkTail);
        final List<NameValuePair> values = URLEncodedUtils.parse(uri, "utf-8");
        final String nameUrl = getUriValue("name", values);
        return nameUrl;
    }

    /**
     * Gets the specific value from branch.
     * 
     * @param name
     *            the value name you are looking for.
     * 
     * @param values
     *            the name value pair list of the input uri that this class
     *            analyses
     * 
     * @return uri value corresponding to the given name
     */
    private String getUriValue(final String name, final List<NameValuePair> values) {
        // The first pair with a matching name wins; if none matches, an empty string is returned
        // rather than null.
        String result = "";
        for (NameValuePair value : values) {
            if (name.equals(value.getName())) {
                result = value.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Check, if there are still sets of batches that can be requested.
     * 
     * @return true, if there are yet more sets of batches.
     */
    private boolean moreSetsofBatches() {
        // Null and empty both mean the last batch response gave no further set, so onScroll stops
        // requesting batch URLs once every known batch is loaded.
        return ((this.mNextSearchUrl != null) && (!this.mNextSearchUrl
                .equals("")));
    }

    /**
     * Load a set of Url batches, that provide the teaser images. This method
     * loads all teaser image urls in a background thread.
     */
    @SuppressWarnings("boxing")
    private void loadTagSearchResultBatches() {

        // Check, if we're not loading yet
        if ((LOADING_STATE_LOADING == mLoadingState) || !mFragmentRunning) {
            // Returns early while a load runs, so repeated onScroll or startLoading calls start
            // one request only, and does nothing after onStop.
            return;
        }

        // Set the loading state
        mLoadingState = LOADING_STATE_LOADING;

        // If the number of batches we already loaded is 0, the spinner is
        // displayed.
        if (mNrOfLoadedBatches <= 0) {
            // Only the first load uses the full-screen spinner; later sets show the list footer
            // spinner, which onScroll starts before calling this method.
            showLoadingSpinner();
        }

        // The state is set to LOADING on the calling thread before the thread starts, so the next
        // onScroll callback already sees it and returns.
        final Thread loadingThread = new Thread(new LoadBatchesOperation());
        loadingThread.start();
    }

    /**
     * Add a set of image url batches that have been loaded.
     * 
     * @param resultBatches
     *            The batch of image satches loaded.
     */
    private void addTagSearchResultBatches(
            final ArrayList<String> resultBatches) {
        // Batch URLs are appended in response order and mNrOfLoadedBatches indexes into this list,
        // so entries must not be removed or reordered while loading continues.
        mTagSearchResultBatches.addAll(resultBatches);
    }

    /**
     * Sets the number of tag search results.
     * 
     * @param nrOfSearchResults
     *            the number of search results
     */
    private void setNrOfSearchResults(final int nrOfSearchResults) {
        // The adapter's count is what onScroll checks: while it is zero or less, reaching the list
        // end starts no load.
        mAdapter.setNrOfSearchResults(nrOfSearchResults);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the tag name.
     * 
     * @param tagName
     *            the tag name
     */
    private void setTagName(final String tagName) {
        mAdapter.setTagName(tagName);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Load the tag search results of the next batch in a background thread.
     */
    private void loadTagSearchResults() {
        // Unlike loadTagSearchResultBatches this has no guard of its own; startLoading, onScroll
        // and addBatches call it only at a finished stage, and LoadSearchResultsOperation returns
        // when no batch is left.
        mLoadingState = LOADING_STATE_LOADING;
        final Thread loadingThread = new Thread(new LoadSearchResultsOperation());
        loadingThread.start();
    }

    /**
     * Set the page title of the view to the given title.
     * 
     * @param title
     *            The title to be set.
     */
    private void setPageTitle(final String title) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // getView is null once the view is gone, for example when the batch response
                // arrives after onDestroyView, and the title is then dropped.
                final View parentView = getView();
                if (parentView == null) {
                    return;
                }
                final TextView textView = (TextView) parentView
                        .findViewById(R.id.life_tag_search_results_titlebar);
                textView.setText(title);
            }
        });
    }

    /**
     * Shows the loading spinner in the list's footer.
     */
    private void showListLoadingSpinner() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Check if the footer is already added
                if (mTeaserList.getFooterViewsCount() > 0) {
                    // Spinner already shown! => do nothing
                    return;
                }
                // Not yet shown, show spinner
                mTeaserList.addFooterView(mLoadingFooter);
                ((AnimationDrawable) mLoadingFooterSpinner.getDrawable())
                        .start();
            }
        });
    }

    /**
     * Hides the loading spinner in the list's footer.
     */
    private void hideListLoadingSpinner() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((AnimationDrawable) mLoadingFooterSpinner.getDrawable())
                        .stop();
                // Called after every search-result load and on stop whether or not the footer is
                // attached; removeFooterView then returns false and changes nothing.
                mTeaserList.removeFooterView(mLoadingFooter);
            }
        });

    }

    /**
     * Implements the scroll listener, that stops image loading when scrolling,
     * and triggers the loading operation when the end of the list is reached.
     */
    @SuppressWarnings("boxing")
    private class TeaserScrollListener implements AbsListView.OnScrollListener {

        /** {@inheritDoc} */
        @Override
        public void onScrollStateChanged(final AbsListView view,
                final int scrollState) {
            // Image loading is paused only during a fling and resumed when the list settles or the
            // finger drags it.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                TeaserView.resumeImageLoading(view.getContext());
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                TeaserView.pauseImageLoading(view.getContext());
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                TeaserView.resumeImageLoading(view.getContext());
                break;
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onScroll(final AbsListView view,
                final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {

            // if there is still a loading operation in progress, trigger no
            // loading operation.
            if (LOADING_STATE_LOADING == mLoadingState) {
                // onScroll runs on the UI thread, and every load path sets LOADING before its
                // thread starts, so this return keeps one end-of-list position from starting
                // several requests.
                return;
            }

            // Check whether the end of the list has been reached
            if (firstVisibleItem + visibleItemCount >= mAdapter.getCount()) {
                // Example: with 12 adapter rows, firstVisibleItem 8 plus 4 visible rows gives 12,
                // which reaches the count; the adapter count is used instead of totalItemCount,
                // which also counts the footer while it is attached. A count of zero or less means
                // the batch response reported no results or has not arrived yet.
                if (mAdapter.getNrOfSearchResults() <= 0) {
                    // If there are no search results, then don't start the
                    // loading
                    return;
                }
                // The user is viewing the last items => start loading next set
                // of items.
                if (mNrOfLoadedBatches < mTagSearchResultBatches.size()) {
                    // At least one batch has not been fully loaded.
                    // Load the next set of search results!
                    showListLoadingSpinner();
                    // Batch URLs not yet turned into teasers are used first, and the next set of
                    // batch URLs is fetched only when all are loaded. Example: with 5 batch URLs
                    // and 3 loaded, batch index 3 is requested next.
                    loadTagSearchResults();
                } else if (moreSetsofBatches()) {
                    // More batches of search results available, load
                    // the next batch!
                    showListLoadingSpinner();
                    // Requests mNextSearchUrl; on success, addBatches calls loadTagSearchResults
                    // for the first of the new batches.
                    loadTagSearchResultBatches();
                }
            }
        }
    }

    /**
     * This Runnable wraps the loading of all image url batches, that provide the
     * teaser images.
     */
    private class LoadBatchesOperation implements Runnable {

        /** Parser to be used for requests */
        private final TagSearchResultBatchesParser parser;

        /** The load generation this operation belongs to. */
        private final int generation;

        /**
         * Constructor.
         */
        public LoadBatchesOperation() {
            parser = new TagSearchResultBatchesParser();
            // The generation is read when the operation is built on the UI thread, so any onStop
            // after that point makes its results stale.
            generation = mLoadGeneration;
        }

        /**
         * Run the loading operation on the next batch.
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // This check runs on the background thread, so no request is sent if the fragment
            // stopped before the thread began.
            if (!mFragmentRunning) {
                // If fragment shut down!
                mLoadingState = LOADING_STATE_IDLE;
                return;
            }
            // Run the loading and get the result for the requested URL.
            final int result = loadBatches();

            // Check, if we've got some results (status 1 means success)
            if (1 == result) {
                // Pick the tag name.
                setPageTitle(this.parser.getTagName());

                // load the next batch into the adapter and reload it
                addBatches(this.parser.getTagSearchResultBatches(),
                        this.parser.getNrOfSearchResults(),
                        this.parser.getNextSetOfBatches());
                
                // The metrics IDs written here are read by trackPageView, which startLoading also
                // calls on the UI thread on a later start.
                mMetricsCategoryId = parser.getMetricsCategoryId();
                mMetricsPageId = parser.getMetricsPageId();
                trackPageView();
                
            } else {
                // On failure the batch list and mNextSearchUrl stay unchanged, so onReload, which
                // resets the loading state and calls startLoading, repeats the same request.
                ErrorDialog.showNoConnectionToServerPopup(mActivity);
            }
        }

        /**
         * Run the loading request.
         * 
         * @return The result of loading the given url.
         */
        private int loadBatches() {
            // mNextSearchUrl is read at request time and joined to the host with nothing in
            // between; the parser collects the fields that run reads back, and run treats status 1
            // as success.
            final String hostname = mLifeHost;
            final String uri = mNextSearchUrl;
            final HmRequest request = new HmRequest.Builder(mActivity).get()
                    .url(hostname + uri).parser(this.parser).create();
            return request.execute().getStatus();
        }

        /**
         * Add the image batch from the parser to the view on the UI thread.
         * 
         * @param searchResults
         *            the loaded search results to be added
         * @param nrOfSearchResults
         *            the total number of search results
         * @param nextSearchUrl
         *            the next search url
         */
        private void addBatches(final ArrayList<String> searchResults,
                final int nrOfSearchResults, final String nextSearchUrl) {
            // Checked once here, off the UI thread, to skip posting, and again inside the posted
            // Runnable because onStop can run between the two.
            if (!mFragmentRunning) {
                // If the fragment was stoped we don't anymore need to
                // populate the views, they were destroyed
                return;
            }
            runOnUiThread(new Runnable() {

                /** {@inheritDoc} */
                @Override
                public void run() {
                    if (!mFragmentRunning || generation != mLoadGeneration) {
                        // If the fragment was stoped we don't anymore need to
                        // populate the views, they were destroyed; a load started
                        // before a stop was replaced by the one started on restart
                        return;
                    }
                    addTagSearchResultBatches(searchResults);
                    // A null or empty next URL here makes moreSetsofBatches false, so no further
                    // set of batch URLs is requested.
                    mNextSearchUrl = nextSearchUrl;
                    setNrOfSearchResults(nrOfSearchResults);
                    // Continues straight into the first newly added batch at index
                    // mNrOfLoadedBatches, keeping LOADING set until its teasers arrive.
                    loadTagSearchResults();
                }
            });
        }
    }

    /**
     * Class to handle search result loadings
     */
    private class LoadSearchResultsOperation implements Runnable {

        /** Instance of the parser */
        private final TeaserParser parser;

        /** The load generation this operation belongs to. */
        private final int generation;

        /**
         * Constructor. Initializes the class properties
         */
        public LoadSearchResultsOperation() {
            this.parser = new TeaserParser();
            // Captured on the constructing thread, as in LoadBatchesOperation, and compared on the
            // UI thread in addTagSearchResults.
            this.generation = mLoadGeneration;
        }

        /**
         * Load the image contained in the n-th batch of image batches. This
         * method runs in a background thread.
         * 
         */
        @Override
        public void run() {
            // Check, if we have more batches
            if ((mTagSearchResultBatches.size() <= 0)
                    || (mNrOfLoadedBatches >= mTagSearchResultBatches.size())
                    || !mFragmentRunning) {
                // No more batches available to load search results from
                hideLoadingSpinner();
                // Reached when every batch URL already has its teasers or the fragment stopped;
                // only the spinners are hidden.
                hideListLoadingSpinner();
                return;
            }
            // Run the loading and get the result for the requested URL.
            final int result = loadSearchResults(mNrOfLoadedBatches);
            // Re-checked after the blocking request because the fragment can stop while it runs;
            // the results are then dropped and the same batch index is requested on a later start
            // or scroll.
            if (!mFragmentRunning) {
                return;
            }
            // Check, if we've got some results (status 1 means success)
            if (1 == result) {
                // load further search results into the adapter and reload view;
                // the batch is counted and the loading state reset there.
                addTagSearchResults(this.parser.getTeasers());

                // Posted after the add, so the UI thread appends the teasers before the footer is
                // removed.
                hideLoadingSpinner();
                hideListLoadingSpinner();
            } else {
                // mNrOfLoadedBatches is unchanged on failure, so the next load requests the same
                // batch index again.
                hideListLoadingSpinner();
                ErrorDialog.showNoConnectionToServerPopup(mActivity);
            }
        }

        /**
         * Run the loading request.
         * 
         * @param index
         *            the index of the item to be loaded
         * @return The result of loading the given url.
         */
        private int loadSearchResults(final int index) {
            final String hostname = mLifeHost;
            // The index comes from mNrOfLoadedBatches, read by run before the request, and the
            // batch path is joined to mLifeHost like the batch-set request.
            final String uri = mTagSearchResultBatches.get(index);
            final HmRequest request = new HmRequest.Builder(mActivity).get()
                    .url(hostname + uri).parser(this.parser).create();
            return request.execute().getStatus();
        }

        /**
         * Add the search results from the parser to the view on the UI thread.
         * 
         * @param searchResults
         *            the list of teasers to be added
         */
        private void addTagSearchResults(final List<Teaser> searchResults) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // mNrOfLoadedBatches and mLoadingState are left for the load started after the
                    // restart to manage.
                    if (generation != mLoadGeneration) {
                        // A load started before a stop: the batch is loaded again
                        // after the restart.
                        return;
                    }
                    mAdapter.addTagSearchResults(searchResults);
                    mAdapter.notifyDataSetChanged();
                    // The batch is counted only here, after its teasers are in the adapter, so the
                    // index always points at the next unfetched batch; after batch 0 arrives the
                    // count becomes 1 and onScroll requests index 1 next.
                    mNrOfLoadedBatches++;
                    // reset the loading state variable.
                    mLoadingState = LOADING_STATE_IDLE;
                }
            });
        }
    }

    @Override
    public void onReload() {
        // The state is reset first because a failed request can leave LOADING set, which would
        // make loadTagSearchResultBatches return early.
        mLoadingState = LOADING_STATE_IDLE;
        startLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view, matching the registration in onCreateView.
        setOnReloadListener(null);
    }
    
    /**
     * Sends the category and page IDs of the most recent successful batch response; they are null
     * until one succeeds.
     */
    private void trackPageView() {
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageCategory(mMetricsCategoryId);
        tealiumPageView.setPageId(mMetricsPageId);
        TealiumUtil.trackPageView(tealiumPageView);
    }
}
