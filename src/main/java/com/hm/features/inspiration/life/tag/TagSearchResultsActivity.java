/*
 * Shows the teasers found for one tag, loading them page by page as the user scrolls. The search
 * path arrives Base64-encoded in the "uri" query parameter of the intent's "extra_link_tail"
 * extra, and the tag name arrives in "name". Loading has two stages on worker threads.
 * LoadBatchesOperation fetches a set of batch paths, the result count and the next-set path, then
 * LoadSearchResultsOperation fetches one batch of teasers into the adapter. The scroll listener
 * starts the next batch or the next set whenever the list end is visible and mLoadingState is not
 * loading; mLoadGeneration lets results from an outdated load be dropped.
 */
package com.hm.features.inspiration.life.tag;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMProperties;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserView;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.utils.dialogs.ErrorDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class TagSearchResultsActivity extends HMActivity {

	public static final String EXTRA_SEARCH_URI = "searchUri";

	private static final int LOADING_STATE_IDLE 				   			   = 0;
	private static final int LOADING_STATE_LOADING 				   			   = 1;

	private TagSearchResultsAdapter mAdapter;

	/**
	 * Batch paths, relative to mLifeHost, from every set of batches loaded so far; new sets are
	 * appended, so indexes of earlier batches stay valid.
	 */
	private final ArrayList<String> mTagSearchResultBatches = new ArrayList<String>();

	private String mOriginalSearchUrl;
	/**
	 * Path of the next set of batches, relative to mLifeHost; null or empty means there are no
	 * more sets (see moreSetsofBatches).
	 */
	private String mNextSearchUrl;
	private String mLifeHost;
	private ListView mTeaserList;
	private View mLoadingFooter;
	private ImageView mLoadingFooterSpinner;
	private boolean mActivityRunning;
	/**
	 * Static, so it is shared by every instance of this activity; the constructor, onStop and
	 * clearTagSearchResults reset it to idle.
	 */
	private static int mLoadingState =LOADING_STATE_IDLE;

	/**
	 * Number of batches already added to the adapter, which is also the index of the next batch to
	 * fetch.
	 */
	private int mNrOfLoadedBatches;

	/**
	 * Each worker copies this at construction; its UI-thread callback applies results only while
	 * the value still matches, so incrementing it invalidates every load in flight.
	 */
	private int mLoadGeneration;


	public TagSearchResultsActivity() {
		super(R.id.life_tag_search_results_main_menu_bar,true);
		mLoadingState = LOADING_STATE_IDLE;
		mActivityRunning = false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_tag_search_results);
		mOriginalSearchUrl = getSearchUrl(getIntent());
		mNextSearchUrl =mOriginalSearchUrl;
		mLifeHost = HMProperties.getProperty(getApplicationContext(),getString(R.string.property_life_hostname));
		mTagSearchResultBatches.clear();
		mNrOfLoadedBatches = 0;
		mLoadingFooter = LayoutInflater.from(getApplicationContext()).inflate(R.layout.life_teaser_list_footer, null);
		mLoadingFooterSpinner = (ImageView) mLoadingFooter.findViewById(R.id.life_teaser_list_footer_imageview_spinner);
		mTeaserList = (ListView)findViewById(R.id.life_tag_search_results_listview);

		mAdapter  = new TagSearchResultsAdapter(getApplicationContext());
		// The footer is added before setAdapter and removed right after so the ListView is set up
		// for footers, letting showListLoadingSpinner add it again later; older Android releases
		// do not allow the first footer to be added after setAdapter.
		mTeaserList.addFooterView(mLoadingFooter);
		mTeaserList.setAdapter(mAdapter);
		mTeaserList.removeFooterView(mLoadingFooter);

		String tagName = getTagNameFromUrl(getIntent());
		setTagName(tagName);

		mTeaserList.setOnScrollListener(new TeaserScrollListener());

		setupLoadingSpinner(R.id.life_tag_search_results_imageview_spinner);
	}


	@Override
	protected void onStart() {
		super.onStart();
		mActivityRunning = true;
		startLoading();
	}

	/**
	 * With no batch list yet, the batch list is fetched; with batches but none loaded, as after
	 * onStop interrupted the first fetch, batch 0 is fetched. Otherwise the content already shown
	 * is kept as it is.
	 */
	private void startLoading() {
		if(mTagSearchResultBatches.size() <= 0){
			loadTagSearchResultBatches();
		}
		else if(mNrOfLoadedBatches <= 0 ){
			showLoadingSpinnerWithoutDelay();
			loadTagSearchResults();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();

		TeaserView.resetAllPressedStates(mTeaserList);
		if(mAdapter !=null){
			mAdapter.enableItems();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		mActivityRunning = false;
		// Returns to LOADING_STATE_IDLE so that onStart can start a new load; a worker thread
		// still running will see the changed load generation and drop its result.
		mLoadingState = 0;
		mLoadGeneration++;
		pauseImageLoaders();
		hideLoadingSpinner();
		hideListLoadingSpinner();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		resumeImageLoaders();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityRunning = false;
	}


	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Clearing resets mNextSearchUrl to the previous search's URL, which the next two lines
		// then overwrite with the new one.
		clearTagSearchResults();
		mOriginalSearchUrl = getSearchUrl(intent);
		mNextSearchUrl = mOriginalSearchUrl;
		String tagName = getTagNameFromUrl(intent);
		setTagName(tagName);
		// If the activity is stopped, mActivityRunning is false and nothing starts here; onStart
		// then finds the batch list empty and loads it.
		loadTagSearchResultBatches();
	}

	private void clearTagSearchResults(){
		// Incremented first so a worker still running for the previous search has its results
		// ignored.
		mLoadGeneration++;
		mLoadingState = LOADING_STATE_IDLE;
		mTagSearchResultBatches.clear();
		mNrOfLoadedBatches = 0;
		mNextSearchUrl = mOriginalSearchUrl;
		mAdapter.clearTagSearchResults();
		mAdapter.notifyDataSetChanged();
	}

	private String getSearchUrl(final Intent intent){
		List<NameValuePair> pairs = URLEncodedUtils.parse(createUriFromIntent(intent), "utf-8");
		final String searchUrlBase64 = getUriValue("uri",pairs);
		// The decoded bytes become a String in the platform default charset.
		String  searchUrl = new String(Base64.decode(searchUrlBase64, Base64.DEFAULT));
		return searchUrl;
	}

	private String getTagNameFromUrl(final Intent intent){
		List<NameValuePair> pairs = URLEncodedUtils.parse(createUriFromIntent(intent), "utf-8");
		final String tagName = getUriValue("name",pairs);
		return  tagName;
	}
	private URI createUriFromIntent(final Intent intent){
		String tail = intent.getStringExtra("extra_link_tail");
		// URI.create throws IllegalArgumentException for a malformed tail and NullPointerException
		// when the extra is absent.
		URI uri = URI.create(tail);
		return uri;
	}

	/**
	 * Returns the value of the first pair with a matching name, or an empty string when no pair
	 * matches.
	 */
	private String getUriValue(final String name, final List<NameValuePair> pairs){
		String value = "";
		for (NameValuePair pair : pairs) {
			if(name.equals(pair.getName())){
				value = pair.getValue();
				break;
			}
		}
		return value;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private boolean moreSetsofBatches(){
		return mNextSearchUrl != null && mNextSearchUrl.equals("") ==false;
	}

	private void loadTagSearchResultBatches() {
		// Skips the request while another load is marked as running or while the activity is
		// stopped.
		if(mLoadingState != LOADING_STATE_LOADING && mActivityRunning ==true){
			mLoadingState =LOADING_STATE_LOADING;
			// The full-screen spinner is shown only before any batch is displayed; later sets show
			// the list footer spinner started in onScroll.
			if(mNrOfLoadedBatches <=0 ) {
				showLoadingSpinner();
			}
			Thread thread = new Thread(new LoadBatchesOperation());
			thread.start();
		}

	}
	private void addTagSearchResultBatches(final ArrayList<String> batches){
		mTagSearchResultBatches.addAll(batches);
	}

	private void setNrOfSearchResults(final int nrOfSearchResults){
		mAdapter.setNrOfSearchResults(nrOfSearchResults);
		mAdapter.notifyDataSetChanged();
	}

	private void setTagName(final String tagName){
		mAdapter.setTagName(tagName);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * No state check here; each caller checks mLoadingState or starts from a reset state.
	 */
	private void loadTagSearchResults() {
		mLoadingState =LOADING_STATE_LOADING;
			Thread thread = new Thread(new LoadSearchResultsOperation());
			thread.start();

	}

	private void setPageTitle(final String title){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView pageTitle = (TextView)findViewById(R.id.life_tag_search_results_titlebar);
				pageTitle.setText(title);
			}
		});
	}

	private class TeaserScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			switch(scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					releaseImageViews();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					lockImageViews();
					break;
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// For example, with 10 adapter items, first visible item 6 and 4 visible items, 6+4 >=
			// 10 asks for more. Requiring more than zero search results stops an empty search from
			// asking again on every scroll.
			if(mLoadingState != LOADING_STATE_LOADING && firstVisibleItem+visibleItemCount>=mAdapter.getCount() && mAdapter.getNrOfSearchResults()>0){
				// load more
				if(mNrOfLoadedBatches < mTagSearchResultBatches.size()){
					showListLoadingSpinner();
					loadTagSearchResults();
				}
				else if (moreSetsofBatches()) {
					showListLoadingSpinner();
					loadTagSearchResultBatches();
				}
			}
		}
	}

	private void showListLoadingSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The footer count check keeps repeated calls from adding the footer twice.
				if(mTeaserList.getFooterViewsCount()<=0 ){
					mTeaserList.addFooterView(mLoadingFooter);
					((AnimationDrawable)mLoadingFooterSpinner.getDrawable()).start();
				}
			}
		});
	}

	private void hideListLoadingSpinner(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((AnimationDrawable)mLoadingFooterSpinner.getDrawable()).stop();
					mTeaserList.removeFooterView(mLoadingFooter);
				}
			});
	}

	@Override
	public void showReloadScreen(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Returning to idle lets reload start a new load.
				mLoadingState = LOADING_STATE_IDLE;
				mTeaserList.setVisibility(View.GONE);
			}
		});
		super.showReloadScreen(text);
	}

	@Override
	protected void reload() {
		// Reuses the onStart decision of whether the batch list or the next batch must be fetched.
		startLoading();
		mTeaserList.setVisibility(View.VISIBLE);
	}

	private void lockImageViews() {
			teaserListOperation(new TeaserAction() {
				@Override
				public void runTeaserAction(final TeaserView teaserView) {
					teaserView.lockImageViews();
				}
			});

	}

	private void releaseImageViews() {
			teaserListOperation(new TeaserAction() {
				@Override
				public void runTeaserAction(final TeaserView teaserView) {
					teaserView.releaseImageViews();
				}
			});
	}

	private void pauseImageLoaders() {
			teaserListOperation(new TeaserAction() {
				@Override
				public void runTeaserAction(final TeaserView teaserView) {
					teaserView.cancelImageLoaders();
				}
			});
	}

    private void resumeImageLoaders() {
			teaserListOperation(new TeaserAction() {
				@Override
				public void runTeaserAction(final TeaserView teaserView) {
					teaserView.restartImageLoaders();
				}
			});
	}

	private void teaserListOperation(final TeaserAction teaserAction) {
		// Only visible rows are children of the ListView, so only their teasers are affected; the
		// footer and any other non-TeaserView rows are skipped.
		for(int i=mTeaserList.getChildCount()-1; i>=0; i--) {
			View childView = mTeaserList.getChildAt(i);
			if (childView instanceof TeaserView) {
				teaserAction.runTeaserAction((TeaserView) childView);
			}
		}
	}


	private interface TeaserAction {
		void runTeaserAction(TeaserView teaserView);
	}


	private class LoadBatchesOperation implements Runnable {
		private final SuperParser superParser;
		private final TagSearchResultBatchesParser parser;
		private final int generation;

		public LoadBatchesOperation(){
			superParser= SuperParserFactory.create();
			parser = new TagSearchResultBatchesParser();
			// Captured on the UI thread when the operation is created, before the thread starts.
			generation = mLoadGeneration;
		}

		@Override
		public void run() {
			if(mActivityRunning ==false){
				mLoadingState =LOADING_STATE_IDLE;
				return;
			}
			int result = loadBatches();
			// A result of 1 is the only value treated as success; any other value shows the
			// connection error popup.
			if(1 == result){
				String tagName = parser.getTagName();
				setPageTitle(tagName);
				addBatches(parser.getTagSearchResultBatches(),parser.getNrOfSearchResults(),parser.getNextSetOfBatches());
			}
			else{
				ErrorDialog.showNoConnectionToServerPopup(TagSearchResultsActivity.this);
			}
		}

		private int loadBatches(){
			String host = mLifeHost;
			// Reads the field at fetch time on the worker thread; it is only replaced later, on
			// the UI thread in addBatches.
			String nextSearchUrl = mNextSearchUrl;
			int result = superParser.getDataFromUrl(getApplicationContext(), host + nextSearchUrl, parser);
			return result;
		}
		private void addBatches(final ArrayList<String> batches, final int nrOfSearchResults, final String nextSearchUrl){
			if(mActivityRunning == false){
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Both checks are repeated on the UI thread because the activity may have
					// stopped, or a new search may have started, after the worker finished.
					if(mActivityRunning ==true && generation == mLoadGeneration){
						addTagSearchResultBatches(batches);
						mNextSearchUrl = nextSearchUrl;
						setNrOfSearchResults(nrOfSearchResults);
						// Chains straight into fetching the batch at mNrOfLoadedBatches, so the
						// first batch of each new set appears without another scroll.
						loadTagSearchResults();
					}
				}
			});
		}
	}

	private class LoadSearchResultsOperation implements Runnable {
		private final SuperParser superParser;
		private final TagSearchResultParser parser;
		private final ArrayList<String> batches;
		private final int batchIndex;
		private final int generation;

		public LoadSearchResultsOperation(){
			superParser= SuperParserFactory.create();
			parser = new TagSearchResultParser();
			// The list and index are copied on the UI thread, so later appends by addBatches
			// cannot change which batch this worker fetches.
			batches = new ArrayList<String>(mTagSearchResultBatches);
			batchIndex = mNrOfLoadedBatches;
			generation = mLoadGeneration;
		}

		@Override
		public void run() {
			// Runs on a worker thread on a copy of the batch list taken on the UI thread; no index is
			// fetched past the end of the batch list.
			if(batches.size() > 0 && batchIndex < batches.size() && mActivityRunning ==true) {
				int result = loadSearchResults(batchIndex);
				// The fetch can take long; a stopped activity discards the result here.
				if(mActivityRunning ==false){
					return;
				}
				if(1==result) {
					addTagSearchResults(parser.getTagSearchResults());
					hideLoadingSpinner();
					hideListLoadingSpinner();
				}
				else{
					hideListLoadingSpinner();
					ErrorDialog.showNoConnectionToServerPopup(TagSearchResultsActivity.this);
					}
			}	else{
				// Nothing to fetch: the spinners are hidden and the state is left as it is.
				hideLoadingSpinner();
				hideListLoadingSpinner();
			}
		}

		private int loadSearchResults(final int batchIndex){
			String host = mLifeHost;
			String batch = batches.get(batchIndex);
			int result = superParser.getDataFromUrl(getApplicationContext(), host+batch, parser);
			return result;

		}
		private void addTagSearchResults(final ArrayList<Teaser> searchResults){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(generation == mLoadGeneration){
						mAdapter.addTagSearchResults(searchResults);
						mAdapter.notifyDataSetChanged();
						// Incremented only when the results are applied, so a failed or outdated
						// fetch retries the same batch index on the next scroll or start.
						mNrOfLoadedBatches ++;
						// Returning to idle lets onScroll request the next batch once the list end
						// is visible.
						mLoadingState = LOADING_STATE_IDLE;
					}
				}
			});
		}
	}
}
