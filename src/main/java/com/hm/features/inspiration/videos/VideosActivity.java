/*
 * Shows a list of videos gathered from playlists and lets the user filter it by playlist and
 * change its sort order. onCreate checks the locale country and the connection, adds two disabled
 * action buttons, then calls load(). load() fetches the playlists on a background thread, gives
 * each playlist its own thread to fill the shared mAllVideos, and polls until they finish. It then
 * builds the adapter on the UI thread and enables the buttons. Each button opens a selector
 * activity for result; onActivityResult re-filters or re-sorts mCurrentSelection in place, and
 * trackPageView reports the filter state on every resume.
 */
package com.hm.features.inspiration.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.FilterSelectorActivity;
import com.hm.app.HMActivity;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareHandler;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.FilterIndicatorTextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class VideosActivity extends HMActivity implements VideosItem.ShareVideoListener {
	/**
	 * Sentinel for mClickedMMBButtonIndex meaning no selector is open; the two request ids below
	 * double as the button index passed to MainMenuBar.enableButtons.
	 */
	private static final int NO_REQUEST = -1;
	private static final int REQUEST_ID_FILTER = 0;
	private static final int REQUEST_ID_SORT = 1;
	private static final String TURKEY = "tr";

	/**
	 * One flag per entry in mPlaylists, at the same index; it stays null until load() has
	 * populated the playlists, which the filter button's click handler checks.
	 */
	private boolean[] mFilters;
	private Playlist[] mPlaylists;
	private AllVideos mAllVideos;
	private VideosAdapter mAdapter;
	/**
	 * The list the adapter shows; filtering and sorting change it in place, so the adapter only
	 * needs notifyDataSetChanged instead of a new list.
	 */
	private CombinedVideoList mCurrentSelection;
	private ListView mList;
	private View mListHeader;
	/**
	 * Index 0, 1 or 2 as handled in onActivityResult; 0 matches the sort icon set in onCreate.
	 */
	private int mCurrentSortOrder = 0;
	private Context mContext;
	private TextView mItemCounter;
	private ImageButton mSortButton;
	private ImageButton mFilterButton;
	private Animation mFilterBarIn;
	private Animation mFilterBarOut;
	/**
	 * True while the filter indicator bar is on screen; it also makes trackPageView attach filter
	 * parameters.
	 */
	private boolean mFiltersActive;
	/**
	 * When false nothing is built or loaded, and onResume skips tracking, so fields such as
	 * mFilters stay null.
	 */
	private boolean mInternet;
	/**
	 * Set on back press; the loader threads check it to stop before populating or touching the UI.
	 */
	private boolean mCancelled;
	// The clicked main menu bar button's index. Set when a button is clicked,
	// reset back to "-1" (= no button clicked) when VideosActivity is active
	// again.
	private int mClickedMMBButtonIndex = NO_REQUEST;
	/**
	 * Comma-separated names of playlists toggled in the last filter change, with removed ones
	 * prefixed by "-"; trackPageView reports it once and then empties it.
	 */
	private StringBuilder mFilterChanges = new StringBuilder();

	public VideosActivity() {
		super(R.id.videos_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);

		mContext = getApplicationContext();

		// For locale country "tr" the activity only shows the not-available dialog and finishes on
		// OK; no buttons are built and load() never runs.
		if (TURKEY.equals(LocalizationFramework.getLocaleCountry(getApplicationContext()))) {
			mInternet = false;
			// Show dialog of 'NOT AVAILABLE IN THIS MARKET' and send finish
			// activity when click 'Ok' button.
			ErrorDialog.showErrorDialog(this, Texts.get(getApplicationContext(), "function.not.available.in.market"),
					new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
		} else {
			// Everything below runs only when a connection is reported; otherwise the screen stays
			// empty with mInternet false.
			mInternet = ErrorDialog.verifyInternetConnection(this, true);
			if (mInternet) {
				mSortButton = new ImageButton(mContext);
				mSortButton.setFocusable(false);
				mSortButton.setBackgroundDrawable(null);
				mSortButton.setImageResource(R.drawable.videos_menu_icon_sort_date_added);
				mSortButton.setOnTouchListener(getSortButtonListener());
				// Both buttons start disabled and are enabled on the UI thread only after the
				// adapter is set, so neither selector opens before mPlaylists and
				// mCurrentSelection exist.
				mSortButton.setEnabled(false);

				mFilterButton = new ImageButton(mContext);
				mFilterButton.setFocusable(false);
				mFilterButton.setBackgroundDrawable(null);
				mFilterButton.setImageResource(R.drawable.general_menu_icon_filter);
				mFilterButton.setOnTouchListener(getFilterButtonListener());
				mFilterButton.setEnabled(false);

				// Only show filter button outside the Chinese market
				if (!"cn".equals(LocalizationFramework.getLocaleCountry(mContext))) {
					((MainMenuBar) findViewById(R.id.videos_main_menu_bar)).addButton(mFilterButton);
				}

				((MainMenuBar) findViewById(R.id.videos_main_menu_bar)).addButton(mSortButton);

				mItemCounter = (TextView) findViewById(R.id.videos_textview_item_count);

				mFilterBarIn = AnimationUtils.loadAnimation(mContext, R.anim.filter_bar_indicator_in);
				mFilterBarOut = AnimationUtils.loadAnimation(mContext, R.anim.filter_bar_indicator_out);

				// Reset before load() so the loader threads are not blocked from the start.
				mCancelled = false;
				setupLoadingSpinner(R.id.videos_imageview_loadingspinner);
				load();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mInternet) {
			VideoPreviewImageSwitcher.setTouchEnabled(true);
			// Runs on every resume, so returning from a selector posts another page view that
			// carries any pending filter changes.
			trackPageView();
			// The raised priority lasts while the activity is in front; onPause sets it back to
			// NORM_PRIORITY.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	}

	private void trackPageView() {
		LinkedList<Metrics.Param> params = new LinkedList<Metrics.Param>();
		// Filter parameters are attached only when the indicator is showing or a change is
		// pending; otherwise the event is posted with an empty list. Example: flags
		// {true,false,true} over playlists A, B, C give _a3 "A:C" and _a4 "2".
		if (mFiltersActive || !"".equals(mFilterChanges.toString())) {
			params.add(new Metrics.Param("_a1", LocalizationFramework.getLocaleCountry(mContext)));
			params.add(new Metrics.Param("_a2", mFilterChanges.toString()));
			// Cleared right after reading so each filter change is reported with only one page
			// view.
			mFilterChanges.setLength(0);
			StringBuilder activeFilters = new StringBuilder();
			int nbrOfActiveFilters = 0;
			for (int i = 0; i < mFilters.length; i++) {
				if (mFilters[i]) {
					if (activeFilters.length() != 0) {
						activeFilters.append(":");
					}
					activeFilters.append(mPlaylists[i].getName());
					nbrOfActiveFilters++;
				}
			}
			params.add(new Metrics.Param("_a3", activeFilters.toString()));
			params.add(new Metrics.Param("_a4", nbrOfActiveFilters + ""));
		}

		Metrics.post(Metrics.Event.VIDEOS_PV, params);
	}

	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Progress bar on
				showLoadingSpinner();

				// Create super parser and obtain collections
				SuperParser sp = SuperParserFactory.create();

				// For country "cn" one fixed playlist replaces the web-service fetch, so
				// mPlaylists has exactly one entry there.
				if ("cn".equals(LocalizationFramework.getLocaleCountry(mContext))) {
					mPlaylists = new Playlist[] { new YoukuPlaylist() };
				} else {
					// Get playlists from YouTube
					YouTubePlaylistParser playlistParser = new YouTubePlaylistParser();
					sp.getData(mContext, WebService.Service.YOUTUBE_PLAYLISTS, playlistParser);
					mPlaylists = playlistParser.getPlaylists();
				}

				mAllVideos = new AllVideos();

				// A null or empty playlist result shows the no-connection popup and builds no
				// list.
				if (mPlaylists == null || mPlaylists.length == 0) {
					ErrorDialog.showNoConnectionToServerPopupAndFinish(VideosActivity.this);
				} else {
					if (mCancelled) {
						return;
					}

					// One thread per playlist; each fills its own playlist and adds into the
					// shared mAllVideos.
					Thread[] threads = new Thread[mPlaylists.length];
					for (int i = 0; i < threads.length; ++i) {
						final Playlist p = mPlaylists[i];
						threads[i] = new Thread(new Runnable() {
							@Override
							public void run() {
								if (!mCancelled) {
									p.populate(mContext, mAllVideos);
								}
							}
						});
						threads[i].start();
					}
					// Poll until every playlist has finished populating or loading is cancelled
					boolean done = false;
					// Each pass scans the playlists in order; the first unfinished one causes a
					// 200 ms sleep and a fresh scan, and done is set only when the scan reaches
					// the last index. Example: with three playlists and the second still
					// populating, the pass sleeps and rescans; once all three report finished, i
					// reaches 2 and done becomes true.
					while (true) {
						for (int i = 0; i < threads.length; ++i) {
							if (!mPlaylists[i].haveFinishedPopulating()) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								break;
							}
							if (i == threads.length - 1) {
								done = true;
							}
						}
						if (done || mCancelled) {
							break;
						}
					}

					// A back press during polling exits here, before any UI work is posted.
					if (mCancelled) {
						return;
					}

					// The first selection is every video in mAllVideos, which matches the
					// all-false filter array created below.
					mCurrentSelection = new CombinedVideoList();
					mCurrentSelection.add(mAllVideos);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Create adapter, set it, and remove progress bar
							mList = (ListView) findViewById(R.id.videos_listview_videolist);
							mAdapter = new VideosAdapter(mContext, VideosActivity.this);
							// Sorted before setList so the first display already follows
							// mCurrentSortOrder.
							mCurrentSelection.sort(mCurrentSortOrder);
							mAdapter.setList(mCurrentSelection);
							mList.setOnScrollListener(mAdapter);
							// An empty header whose top padding reserves space;
							// indicateAppliedFilters switches this padding when the filter bar
							// shows or hides.
							mListHeader = new FrameLayout(mContext);
							mListHeader.setPadding(0,
									getResources().getDimensionPixelSize(R.dimen.videos_list_padding_normal), 0, 0);
							mList.addHeaderView(mListHeader);
							mList.setAdapter(mAdapter);

							mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
									mCurrentSelection.getCount(), Integer.toString(mCurrentSelection.getCount())));
							hideLoadingSpinner();

							mFilterButton.setEnabled(true);
							mSortButton.setEnabled(true);
						}
					});
					// Created on the loader thread after the UI work is posted; all false means no
					// playlist is selected.
					mFilters = new boolean[mPlaylists.length];

				}
			}
		}).start();
	}

	/**
	 * Rebuilds the selection from mFilters: each checked playlist is added, and if none is checked
	 * mAllVideos is used instead. Example: {false,true} shows only the second playlist,
	 * {false,false} shows all videos; the result is then sorted and the count label updated.
	 */
	private void applyFilters() {
		mCurrentSelection.clear();

		int nbrOfFiltersApplied = 0;
		// Add selected collections to the list of videos to show
		for (int i = 0; i < mFilters.length; i++) {
			if (mFilters[i]) {
				mCurrentSelection.add(mPlaylists[i]);
				++nbrOfFiltersApplied;
			}
		}

		// If nothing is selected in the filter selector, show AllVideos
		if (nbrOfFiltersApplied == 0) {
			mCurrentSelection.add(mAllVideos);
		}

		mCurrentSelection.sort(mCurrentSortOrder);

		// Notify adapter of changes made to the list
		mAdapter.notifyDataSetChanged();

		mItemCounter.setText(Texts.getQuantityString(mContext, "videos.item.count.label",
				mCurrentSelection.getCount(), Integer.toString(mCurrentSelection.getCount())));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ID_FILTER:
			if (resultCode == RESULT_OK) {
				// The selector returns a full state array; if it equals the current one nothing
				// happens, so OK without changes neither refreshes nor records a change.
				boolean[] newFilters = data.getBooleanArrayExtra("extra_filter_states");
				if (!Arrays.equals(newFilters, mFilters)) {
					mFilterChanges = new StringBuilder();
					// Compares old and new flags index by index, using mFilters' length. Example:
					// old {true,false} and new {false,true} over A, B give "-A,B".
					for (int i = 0; i < mFilters.length; ++i) {
						if (mFilters[i] != newFilters[i]) {
							if (mFilterChanges.length() != 0) {
								mFilterChanges.append(",");
							}
							if (mFilters[i]) {
								mFilterChanges.append("-");
							}
							mFilterChanges.append(mPlaylists[i].getName());
						}
					}
					// Replaced only after the loop, which needs the old states.
					mFilters = newFilters;

					applyFilters();

					// Indicate the active filters to the user
					indicateAppliedFilters();
				}
			}
			break;

		case REQUEST_ID_SORT:
			if (resultCode == RESULT_OK) {
				// With no index returned, the current order is used, which then counts as no
				// change.
				int newSortOrder = data.getIntExtra("extra_selected_index", mCurrentSortOrder);
				if (mCurrentSortOrder != newSortOrder) {
					mCurrentSortOrder = newSortOrder;

					String trackingSort = "";
					// Picks the icon and tracking label for the new index; any other index changes
					// neither, though the list is still re-sorted.
					switch (mCurrentSortOrder) {
					case 0:
						mSortButton.setImageResource(R.drawable.videos_menu_icon_sort_date_added);
						trackingSort = "Date Added";
						break;
					case 1:
						mSortButton.setImageResource(R.drawable.videos_menu_icon_sort_views);
						trackingSort = "Most Watched";
						break;
					case 2:
						mSortButton.setImageResource(R.drawable.videos_menu_icon_sort_rating);
						trackingSort = "Top Rated";
						break;
					}
					mCurrentSelection.sort(mCurrentSortOrder);
					mAdapter.notifyDataSetChanged();

					Metrics.post(Metrics.Event.VIDEOS_SORT, trackingSort, "");
				}
			}
			break;
		}
	}

	/**
	 * Indicates to user, what the active content filter are - if any
	 */
	private void indicateAppliedFilters() {
		// Get TextView that indicates applied filters
		FilterIndicatorTextView tv = (FilterIndicatorTextView) findViewById(R.id.videos_textivew_active_filters);
		// Determine number of active filters
		int activeCount = 0;
		for (boolean b : mFilters) {
			if (b) {
				activeCount++;
			}
		}

		// If no filters are active or all filters are active
		if (activeCount == 0 || activeCount == mFilters.length) {
			// Check if filter bar indicator is on the screen and therefore
			// needs to animate out
			if (mFiltersActive) {
				// Zero and all checked are both treated as no filtering, so the bar slides out and
				// the header returns to normal padding; nothing happens if the bar was already
				// hidden.
				tv.startAnimation(mFilterBarOut);
				mListHeader.setPadding(0,
						getResources().getDimensionPixelSize(R.dimen.videos_list_padding_normal), 0, 0);
				mFiltersActive = false;
			}
		}

		// There are filters applied, animate indicator in and format message
		else {
			// Collects the active playlist names in index order. If the bar is already showing
			// only its text changes; otherwise it is made visible, animated in, and the header
			// padding grows to make room.
			String[] filters = new String[activeCount];
			int activeIndex = 0;
			for (int i = 0; i < mFilters.length; i++) {
				if (mFilters[i]) {
					filters[activeIndex] = mPlaylists[i].getName();
					activeIndex++;
				}
			}
			tv.setActiveFilters(filters);
			// If the indicator is already on, we don't need to animate in
			if (!mFiltersActive) {
				tv.setVisibility(View.VISIBLE);
				tv.startAnimation(mFilterBarIn);
				mListHeader.setPadding(0, getResources().getDimensionPixelSize(
						R.dimen.videos_list_padding_with_filter_indicator), 0, 0);
				mFiltersActive = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open main menu; only when nothing was closed does it cancel
		// loading and leave the activity.
		if (!((MainMenuBar) findViewById(R.id.videos_main_menu_bar)).closeMainMenu()) {
			mCancelled = true;
			super.onBackPressed();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// While a selector is open, focus changes toggle the main menu bar buttons with that
		// button's index; regaining focus clears the index so taps work again.
		if (mClickedMMBButtonIndex != NO_REQUEST) {
			((MainMenuBar) findViewById(R.id.videos_main_menu_bar)).enableButtons(hasFocus, mClickedMMBButtonIndex);
		}
		if (hasFocus) {
			mClickedMMBButtonIndex = NO_REQUEST;
		}
	}

	/**
	 * The listener for the sort button.
	 */
	private View.OnTouchListener getSortButtonListener() {

		// Every callback acts only while no selector is open, so a second tap cannot restyle the
		// button or open another selector.
		return new ExtendedTouchListener(new Runnable() {
			public void run() {
				if (mClickedMMBButtonIndex == NO_REQUEST) {
					mSortButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
				}
			}
		}, new Runnable() {
			public void run() {
			}
		}, new Runnable() {
			public void run() {
				if (mClickedMMBButtonIndex == NO_REQUEST) {
					mSortButton.setBackgroundDrawable(null);
				}
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				if (mClickedMMBButtonIndex == NO_REQUEST) {
					mClickedMMBButtonIndex = REQUEST_ID_SORT;

					// Disable touch on VideoPreviewImageSwitcher while
					// SortOrderSelectorActivity is shown
					VideoPreviewImageSwitcher.setTouchEnabled(false);

					Intent intent = new Intent(mContext, SortOrderSelectorActivity.class);
					intent.putExtra("extra_option_names",
							SortOrder.getSortOrderNames(mContext));
					intent.putExtra("extra_selected_index", mCurrentSortOrder);
					// The result arrives in onActivityResult under REQUEST_ID_SORT. The timer task
					// runs off the UI thread, so the background reset after the configured delay
					// is posted with runOnUiThread.
					startActivityForResult(intent, REQUEST_ID_SORT);

					// Delay reverting the image button
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									mSortButton.setBackgroundDrawable(null);
								}
							});
						}
					}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
				}
			}
		});
	}

	/**
	 * The listener for the filter button.
	 */
	private View.OnTouchListener getFilterButtonListener() {

		return new ExtendedTouchListener(new Runnable() {
			public void run() {
				if (mClickedMMBButtonIndex == NO_REQUEST) {
					mFilterButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
				}
			}
		}, new Runnable() {
			public void run() {
			}
		}, new Runnable() {
			public void run() {
				if (mClickedMMBButtonIndex == NO_REQUEST) {
					mFilterButton.setBackgroundDrawable(null);
				}
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				// The null check keeps the selector closed until load() has created mFilters.
				if (mFilters != null && mClickedMMBButtonIndex == NO_REQUEST) {
					mClickedMMBButtonIndex = REQUEST_ID_FILTER;

					// Disable touch on VideoPreviewImageSwitcher
					VideoPreviewImageSwitcher.setTouchEnabled(false);

					// Start a FilterSelectorActivity for result
					Intent intent = new Intent(mContext, FilterSelectorActivity.class);

					String[] names = new String[mPlaylists.length];
					for (int index = 0; index < mPlaylists.length; index++) {
						names[index] = mPlaylists[index].getName();
					}

					intent.putExtra("extra_filter_names", names);
					intent.putExtra("extra_filter_states", mFilters);
					// Names and current states go out in the same index order that
					// onActivityResult relies on when comparing the returned array.
					intent.putExtra("extra_filter_button_position", 1);

					startActivityForResult(intent, REQUEST_ID_FILTER);

					// Delay reverting the image button
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									mFilterButton.setBackgroundDrawable(null);
									mFilterButton.setImageResource(R.drawable.general_menu_icon_filter);
								}
							});
						}
					}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
				}
			}
		});
	}

	/**
	 * Share video with media of choice.
	 * 
	 * @param sb the video to share
	 */
	@Override
	public void shareVideo(ShareBundle sb) {
		// Called by list items through VideosItem.ShareVideoListener; opens the share menu for the
		// given bundle.
		new ShareHandler().showShareMenu(this, sb);
	}
}
