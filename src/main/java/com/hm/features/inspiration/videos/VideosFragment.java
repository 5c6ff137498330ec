/*
 * Shows a list of videos from a YouTube channel and lets the user narrow it to one playlist chosen
 * on a separate filter screen. Loading runs in two steps: load() fetches the channel's playlists
 * in the background, then the uploads playlist's first page of videos is fetched into
 * mCurrentSelectedPlaylist and given to a VideosAdapter. Filter results come back through
 * onActivityResult, which updates the boolean array that parallels mPlaylists, then calls
 * applyFilters() and indicateAppliedFilters(). Before a filter replaces the uploads playlist, its
 * videos are copied into mUploadsPlaylist so that clearing all filters restores them without a new
 * download. On any load failure, a reload listener that repeats the failed step is set on
 * MainActivity.
 */
package com.hm.features.inspiration.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.VideosPageView;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.FilterIndicatorTextView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lists YouTube videos, filterable by playlist.
 */
public class VideosFragment extends HMFragment implements VideosItem.ShareVideoListener, TealiumPage {

    /**
     * Locale country code for which the feature is switched off, both in onCreate and when
     * mInternet is set in onCreateView.
     */
    private static final String TURKEY = "tr";
    /**
     * Request code matched in onActivityResult for results from the filter screen.
     */
    private static final int REQUEST_ID_FILTER = 0;
    private static final int NO_REQUEST = -1;

    private String mChannelIdToken;
    private String mApiKey;
    private String mMaxResults;

    private String mUploadsPlaylistToken;
    private Playlist mUploadsPlaylist;

    private Playlist mCurrentSelectedPlaylist;

    /**
     * Comma-separated record of the playlist names whose filter changed in the last filter result.
     * A leading "-" marks a name that was deselected.
     */
    private StringBuilder mFilterChanges = new StringBuilder();

    private ListView mList;
    private Context mContext;

    private VideosAdapter mAdapter;
    private ImageButton mFilterButton;
    /**
     * Playlists of the channel, set once load() succeeds. mFilters uses the same indexes.
     */
    private Playlist[] mPlaylists;
    private TextView mItemCounter;

    private boolean mInternet;

    /**
     * One flag per entry of mPlaylists. It is null until the first page of videos arrives, and it
     * is reset to all false each time loadNextPageOfVideosForCurrentPlaylist completes.
     */
    private boolean[] mFilters;

    private int mClickedMMBButtonIndex = NO_REQUEST; // not set

    private TextView mTitleTextView;

    private static final String PAGE_ID = "Video Listing";
    private static final String PAGE_CATEGORY = "VIDEO_LISTING";

    private boolean mFragmentViewIsCreated;

    private View mListHeader;

    private Animation mFilterBarIn;
    private Animation mFilterBarOut;
    /**
     * True while the filter name bar is shown. indicateAppliedFilters uses it to choose between
     * the slide-in and slide-out animations.
     */
    private boolean mCurrentlyShowingFilterNameBar;

    private ShareHandler mShareHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so property and text lookups do not depend on the
        // activity instance.
        mContext = getActivity().getApplicationContext();
        mChannelIdToken = HMProperties.getProperty(mContext, getString(R.string.youtube_channel_id));
        mApiKey = HMProperties.getProperty(mContext, getString(R.string.youtube_api_key));
        mMaxResults = HMProperties.getProperty(mContext, getString(R.string.youtube_max_results));
        mUploadsPlaylistToken = HMProperties.getProperty(mContext, getString(R.string.youtube_uploads_playlist));

        // Initialize playlists
        mUploadsPlaylist = new Playlist();
        // Both playlists start empty. mCurrentSelectedPlaylist gets its url only after the
        // playlist list has loaded.
        mCurrentSelectedPlaylist = new Playlist();

        // Cut feature for turkey
        final String country = LocalizationFramework.getLocaleCountry(mContext);
        // In the Turkish market, the user sees an error dialog, and its callback closes this
        // fragment with RESULT_CANCELED. The early return skips nothing further here, and
        // onCreateView still sets mInternet to false, so no loading starts.
        if (TURKEY.equals(country)) {
            mInternet = false;

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    ((MainActivity)getActivity()).finishFragment(Activity.RESULT_CANCELED);
                }
            };
            ErrorDialog.showErrorDialog(getActivity(), "function not available in market",
                    Texts.get(mContext, "function.not.available.in.market"), r);
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos, container, false);
        addActionBarButtons();

        mFilterBarIn = AnimationUtils.loadAnimation(mContext, R.anim.filter_bar_indicator_in);
        mFilterBarOut = AnimationUtils.loadAnimation(mContext, R.anim.filter_bar_indicator_out);

        // mFilterButton points to the button created by the most recent of these calls.
        addActionBarButtons();

        mList = (ListView)view.findViewById(R.id.videos_listview_videolist);
        mListHeader = new FrameLayout(mContext);

        mListHeader.setPadding(0, getResources().getDimensionPixelSize(R.dimen.videos_list_padding_normal), 0, 0);

        // The header is an empty FrameLayout whose top padding makes room above the first row.
        // indicateAppliedFilters changes that padding when the filter bar appears or disappears.
        mList.addHeaderView(mListHeader);
        mItemCounter = (TextView)view.findViewById(R.id.videos_textview_item_count);
        mTV = (FilterIndicatorTextView)view.findViewById(R.id.videos_textivew_active_filters);

        // An adapter that outlived an earlier view is attached again to the new list, so returning
        // to this fragment restores videos, counter and filter bar without downloading.
        if (mAdapter != null) {
            if (mFilterButton != null) {
                mFilterButton.setEnabled(true);
            }
            mList.setAdapter(mAdapter);
            mList.setOnScrollListener(mAdapter);
            mAdapter.notifyDataSetChanged();
            mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
                    mCurrentSelectedPlaylist.getTotalResults(),
                    Integer.toString(mCurrentSelectedPlaylist.getTotalResults())));
            indicateAppliedFilters();
        }

        mTitleTextView = (TextView)view.findViewById(R.id.videos_textview_title);

        setupLoadingSpinner(view, R.id.videos_imageview_loadingspinner);

        // mInternet is re-evaluated on every view creation. Loading only starts when the feature is
        // available in the market, a connection is present and nothing has been loaded yet.
        mInternet = !TURKEY.equals(LocalizationFramework.getLocaleCountry(mContext))
                && ErrorDialog.verifyInternetConnection(getActivity(), true);
        mFragmentViewIsCreated = true;
        // Loading starts only for a fresh fragment. When an adapter already exists, the block
        // above has restored it.
        if (mInternet && mAdapter == null) {
            load();
        }

        return view;
    }

    /**
     * The generic title is set first and then replaced by the "all videos" title when no playlist
     * filter is active. TextUtils.isEmpty also treats the null returned by getActiveFilter as
     * empty.
     */
    private void setTitle() {
        mTitleTextView.setText(Texts.get(mContext, "videos.title"));
        if (TextUtils.isEmpty(getActiveFilter())) {
            mTitleTextView.setText(Texts.get(mContext, "videos.list.all.title"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        // Touch handling on the preview images and page tracking are turned on only when the
        // feature is available and a connection was found.
        if (mInternet) {
            VideoPreviewImageSwitcher.setTouchEnabled(true);
            trackPageView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped here so they are not kept past the view. Callbacks that
        // arrive later check getActivity() and isRemoving() instead.
        mFragmentViewIsCreated = false;
        mTV = null;
        mList = null;
        mItemCounter = null;
        ((MainActivity)getActivity()).setOnReloadListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is kept across view recreation and dropped only when the fragment itself is
        // destroyed.
        mAdapter = null;
    }

    private void addActionBarButtons() {
        LinearLayout ll = new LinearLayout(mContext);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.main_menu_bar_button_width), -1);

        final String country = LocalizationFramework.getLocaleCountry(mContext);
        // No filter button is created for the "cn" locale, so every use of mFilterButton checks
        // for null. The button starts disabled and is enabled once videos are shown.
        if (!"cn".equals(country)) {

            mFilterButton = new ImageButton(mContext);
            mFilterButton.setFocusable(false);
            mFilterButton.setBackgroundResource(R.drawable.general_actionbar_button);
            mFilterButton.setImageResource(R.drawable.general_menu_icon_filter);
            mFilterButton.setOnTouchListener(getFilterButtonListener());
            mFilterButton.setEnabled(false);
            ll.addView(mFilterButton, llp);
        }

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        super.setActionBarButton(ll, lp);
    }

    private void trackPageView() {
        trackPageView(PAGE_ID, PAGE_CATEGORY);
    }

    private void load() {
        final AsyncTask<Void, Playlist[], Playlist[]> asyncTask = new AsyncTask<Void, Playlist[], Playlist[]>() {

            @Override
            protected void onPreExecute() {
                showLoadingSpinner();
            }

            @Override
            protected void onPostExecute(final Playlist[] result) {
                // A null or empty result counts as a failed request. When the activity is gone,
                // nothing is shown. Otherwise the reload listener repeats the whole load().
                if (result == null || result.length == 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    hideLoadingSpinner();

                    ((MainActivity)getActivity()).setOnReloadListener(new HMActivity.OnReloadListener() {
                        @Override
                        public void onReload() {
                            load();
                        }
                    });

                    ErrorDialog.showNoConnectionToServerPopup(getActivity());
                    return;
                }
                mPlaylists = result;
                // The uploads playlist is always the first selection, so the first page shown is
                // the channel's uploads.
                mCurrentSelectedPlaylist.setUrl(mUploadsPlaylistToken);
                loadNextPageOfVideosForCurrentPlaylist();
            }

            @Override
            protected Playlist[] doInBackground(final Void... params) {
                return getPlaylists();
            }
        };
        asyncTask.execute();
    }

    /**
     * Starts downloading the next page of videos for the currently selected playlist.
     */
    private void loadNextPageOfVideosForCurrentPlaylist() {

        if (mCurrentSelectedPlaylist == null) {
            return;
        }

        mCurrentSelectedPlaylist.loadNextPageOfVideos(mContext, new Playlist.YouTubeParserListener() {
            @Override
            public void onVideosParsed(final int numberOfNewVideos) {

                // Do nothing if the activity is gone or the fragment is being removed
                if (getActivity() == null || isRemoving()) {
                    return;
                }

                // DUMP number of videos to log
                DebugUtils.log(String.format(Locale.US, "Finished parsing %d videos from playlist %s", numberOfNewVideos, mCurrentSelectedPlaylist.getUrl()));

                mAdapter = new VideosAdapter(VideosFragment.this);
                mAdapter.setPlayList(mCurrentSelectedPlaylist);
                mList.setOnScrollListener(mAdapter);
                mList.setAdapter(mAdapter);
                mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
                        mCurrentSelectedPlaylist.getTotalResults(), Integer.toString(mCurrentSelectedPlaylist
                                .getTotalResults())));

                if (mFilterButton != null) {
                    mFilterButton.setEnabled(true);
                }

                // Resets every filter to unselected, matching the uploads playlist just shown.
                mFilters = new boolean[mPlaylists.length];
                hideLoadingSpinner();
            }

            @Override
            public void onError() {

                // Activity may have been finished or destroyed in the meantime.
                // Do nothing if that was the case.
                if (getActivity() == null) {
                    return;
                }

                hideLoadingSpinner();

                ((MainActivity)getActivity()).setOnReloadListener(new HMActivity.OnReloadListener() {
                    @Override
                    public void onReload() {
                        loadNextPageOfVideosForCurrentPlaylist();
                    }
                });

                ErrorDialog.showNoConnectionToServerPopup(getActivity());
            }
        });
    }

    /**
     * Runs the playlists request synchronously, so it must be called off the main thread, as
     * load() does from doInBackground. The parser gathers the result while the request runs and
     * returns it afterwards.
     */
    private Playlist[] getPlaylists() {
        YouTubePlaylistParser ytpp = new YouTubePlaylistParser();
        final HmRequest request = new HmRequest.Builder(mContext).get().service(WebService.Service.YOUTUBE_PLAYLISTS)
                .serviceArguments(mChannelIdToken, mApiKey, mMaxResults).parser(ytpp).create();
        request.execute();
        return ytpp.getPlaylists();
    }

    private void applyFilters() {

        showLoadingSpinner();

        String url = null;
        // When several flags are true, the last selected playlist wins. With no flag set, url
        // stays null.
        for (int i = 0; i < mFilters.length; i++) {
            boolean b = mFilters[i];

            if (b) {
                url = mPlaylists[i].getUrl();
            }
        }

        // CASE 1: A filter is set, or the uploads playlist is currently selected: load the selected playlist
        if (!TextUtils.isEmpty(url) || isUploadsPlaylist(mCurrentSelectedPlaylist)) {

            // If the current selection is the uploads playlist, keep its downloaded videos in mUploadsPlaylist so they
            // can be restored without re-downloading once all filters are cleared.
            if (isUploadsPlaylist(mCurrentSelectedPlaylist)) {
                DebugUtils.log("New filter set. Saving the videos for the uploads playlist for possible later usage");
                // Copies the uploads videos and paging state into mUploadsPlaylist before clear()
                // empties the current selection below.
                mUploadsPlaylist.from(mCurrentSelectedPlaylist);
                DebugUtils.log(mUploadsPlaylist.toString());
            }

            mCurrentSelectedPlaylist.clear(); // clear video list

            DebugUtils.log("The url for the currentSelection: " + url);
            mCurrentSelectedPlaylist.setUrl(url);
            // getName returns null when no playlist has this url.
            mCurrentSelectedPlaylist.setName(getName(url));

            // The adapter is emptied while the new playlist downloads, so it does not show the
            // list that clear() just emptied.
            mAdapter.setPlayList(null);
            mCurrentSelectedPlaylist.loadNextPageOfVideos(mContext, new Playlist.YouTubeParserListener() {
                @Override
                public void onVideosParsed(final int numberOfNewVideos) {

                    // Do nothing if the activity is gone or the fragment is being removed
                    if (getActivity() == null || isRemoving()) {
                        return;
                    }

                    hideLoadingSpinner();

                    DebugUtils.log("Number of videos for the current playlist: " + mCurrentSelectedPlaylist.getCount());
                    mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
                            mCurrentSelectedPlaylist.getTotalResults(), Integer.toString(mCurrentSelectedPlaylist
                                    .getTotalResults())));

                    mAdapter.setPlayList(mCurrentSelectedPlaylist);
                    mAdapter.notifyDataSetChanged();
                    mList.smoothScrollToPosition(0);
                }

                @Override
                public void onError() {

                    // Activity may have been finished or destroyed in the meantime. Do nothing if that was the case.
                    if (getActivity() == null) {
                        return;
                    }

                    hideLoadingSpinner();

                    ((MainActivity)getActivity()).setOnReloadListener(new HMActivity.OnReloadListener() {
                        @Override
                        public void onReload() {
                            // A reload runs the whole filter step again with the same mFilters.
                            applyFilters();
                        }
                    });
                    ErrorDialog.showNoConnectionToServerPopup(getActivity());
                }
            });

        }
        else {// CASE 2: All filters cleared, so go back to the saved uploads playlist
            hideLoadingSpinner();

            DebugUtils.log("Cleared all filter items. Going back to the uploads playlist");
            // Copies the saved uploads videos back into the current selection. The adapter still
            // holds mCurrentSelectedPlaylist from case 1, so notifyDataSetChanged is enough to
            // show them.
            mCurrentSelectedPlaylist.from(mUploadsPlaylist);
            mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
                    mCurrentSelectedPlaylist.getTotalResults(), Integer.toString(mCurrentSelectedPlaylist
                            .getTotalResults())));
            mAdapter.notifyDataSetChanged();
            mList.smoothScrollToPosition(0);

        }

        DebugUtils.log("Number of videos for uploads playlist is: " + mUploadsPlaylist.getCount());
        DebugUtils.log("Number of videos for the current filter: " + mCurrentSelectedPlaylist.getCount());
    }

    /**
     * Linear search of mPlaylists for the playlist with this url. Returns null when none matches.
     */
    private String getName(final String url) {
        int i = 0;
        while (i < mPlaylists.length) {
            Playlist p = mPlaylists[i];
            if (p.getUrl().equals(url)) {
                return p.getName();
            }
            i++;
        }
        return null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_ID_FILTER && resultCode == Activity.RESULT_OK) {
            boolean[] filters = data.getBooleanArrayExtra("extra_filter_state");

            // Arrays.equals compares element by element, so a result with the same selection
            // changes nothing.
            if (Arrays.equals(filters, mFilters)) {
                return; // unchanged
            }

            mFilterChanges = new StringBuilder();
            // Builds the change record. For example, with names A and B, old flags [true, false]
            // and new flags [false, true] give "-A,B". The loop assumes the returned array is as
            // long as mFilters.
            for (int i = 0; i < mFilters.length; i++) {
                if (mFilters[i] != filters[i]) { // filter changed
                    if (mFilterChanges.length() != 0) {
                        mFilterChanges.append(",");
                    }

                    if (mFilters[i]) {
                        mFilterChanges.append("-");
                    }
                    mFilterChanges.append(mPlaylists[i].getName());
                }
            }

            // The new flags must be stored before applyFilters and indicateAppliedFilters, because
            // both read mFilters.
            mFilters = filters;
            applyFilters();
            indicateAppliedFilters();
        }
    }

    FilterIndicatorTextView mTV;

    /**
     * Switches the filter name bar between shown and hidden, animating only when that state
     * changes. When the bar stays visible, only its text is updated. When it is hidden, the list
     * header padding goes back to the normal value.
     */
    private void indicateAppliedFilters() {

        if (mFilters == null) {
            return;
        }

        if (mCurrentlyShowingFilterNameBar) {
            String activeFilter = getActiveFilter();
            if (activeFilter == null) {
                mTV.startAnimation(mFilterBarOut);
                mListHeader.setPadding(0, getResources().getDimensionPixelSize(R.dimen.videos_list_padding_normal),
                        0, 0);
                mCurrentlyShowingFilterNameBar = false;
            }
            else {
                mTV.setActiveFilters(new String[] { activeFilter });
                mTV.setVisibility(View.VISIBLE);

            }
        }
        else {
            String activeFilter = getActiveFilter();
            if (activeFilter != null) {
                mTV.startAnimation(mFilterBarIn);
                mTV.setVisibility(View.VISIBLE);
                // Adjust the padding of the list header above the list, to not overlap the "filter indication bar".
                mListHeader.setPadding(0,
                        getResources().getDimensionPixelSize(R.dimen.videos_list_padding_with_filter_indicator), 0, 0);
                mCurrentlyShowingFilterNameBar = true;

                mTV.setActiveFilters(new String[] { activeFilter });
            }
        }
    }

    /**
     * Returns the name of the last selected playlist, the same one whose url applyFilters loads,
     * or null when mFilters is unset or all false.
     */
    private String getActiveFilter() {
        String activeFilter = null;
        if (mFilters != null) {
            for (int i = 0; i < mFilters.length; i++) {
                if (mFilters[i]) {
                    activeFilter = mPlaylists[i].getName();
                }
            }
        }
        return activeFilter;
    }

    private View.OnTouchListener getFilterButtonListener() {
        return null;
    }

    /**
     * A selection with no url never counts as the uploads playlist. Otherwise its url is compared
     * with the configured uploads token.
     */
    public boolean isUploadsPlaylist(final Playlist currentSelection) {

        // No url set for the selection
        if (currentSelection.getUrl() == null) {
            return false;
        }

        return currentSelection.getUrl().equals(mUploadsPlaylistToken);
    }

    /**
     * Returns whether the fragment's view is currently created.
     */
    @SuppressWarnings("unused")
    private boolean isFragmentStillActive() {
        return mFragmentViewIsCreated;
    }

    @Override
    public void shareVideo(final ShareBundle bundle) {
        // A new handler is created for every share request. Only the latest one is kept in the
        // field.
        mShareHandler = new ShareHandler();
        mShareHandler.showShareMenu(getActivity(), bundle);
    }

    @Override
    public void trackPageView(final String pageId, final String pageCategory) {
        VideosPageView pageView = new VideosPageView();
        pageView.setPageId(pageId);
        pageView.setPageCategory(pageCategory);

        //Add the additional data required by the VideosPageView
        pageView.setAdditionalData(mPlaylists, mFilters);

        TealiumUtil.trackPageView(pageView);
    }
}
