package com.hm.features.storelocator.base;

import android.content.Context;

import com.hm.BR;
import com.hm.features.storelocator.StoreLocatorView;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.search.OnSearchResultsListener;
import com.hm.features.storelocator.search.SearchAdapter;
import com.hm.features.storelocator.search.SearchHistoryManager;
import com.hm.features.storelocator.search.SearchSuggestionsProvider;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.widget.searchview.SearchQuery;
import com.hm.widget.searchview.SearchSuggestion;

import java.util.List;

/**
 * Base ViewModel for StoreLocator and FindInStore view.
 */
public abstract class StoreLocatorBaseViewModel extends android.databinding.BaseObservable
		implements OnSearchResultsListener, SearchSuggestionsProvider.OnSuggestionsUpdatedListener {
	/**
	 * Passed to SearchHistoryManager as the most queries the search history keeps.
	 */
	private static final int MAX_SEARCH_HISTORY_LENGTH = 3;

	/**
	 * Placeholders in the "find.in.store.results.in.radius" text; {0} takes the result count and
	 * {1} the radius in whole km.
	 */
	private static final String PLACEHOLDER_NR_OF_RESULTS = "{0}";
	private static final String PLACEHOLDER_RADIUS_IN_KM = "{1}";

	private static final int KM_IN_METERS = 1000;

	protected Context mContext;

	/** Instance of the underlying view.  */
	private StoreLocatorView mStoreLocatorView;

	private SearchHistoryManager mSearchHistoryManager;
	private SearchSuggestionsProvider mSearchSuggestionsProvider;

	private List<Store> mStoresSearchResult;

	private boolean mIsAreaSearchEnabled;
	/** Holds the current number of search results. */
	private int mSearchResultsCount = -1;

	/**
	 * Public constructor to provide an Android context and a store locator view
	 * to the view model.
	 *
	 * @param context the context which is required to be able to read text resources etc
	 * @param storeLocatorView the store locator view to access live view items
	 */
	public StoreLocatorBaseViewModel(Context context, StoreLocatorView storeLocatorView) {
		mContext = context;
		mStoreLocatorView = storeLocatorView;

		// The history manager must exist before the suggestions provider, which reads from it and
		// reports back to this view model.
		mSearchHistoryManager = new SearchHistoryManager(mContext, MAX_SEARCH_HISTORY_LENGTH);
		mSearchSuggestionsProvider = new SearchSuggestionsProvider(mContext, mSearchHistoryManager, this);
	}

	/**
	 * Executes a search for the given {@link SearchQuery}.
	 *
	 * @param searchQuery the query to be searched for
	 */
	public void searchForStores(SearchQuery searchQuery) {
		// Loading starts before the adapter lookup, so a null adapter leaves the loading state on,
		// because no result or error callback will arrive to stop it.
		mStoreLocatorView.startLoading();
		SearchAdapter searchAdapter = getSearchAdapter(searchQuery);
		if (searchAdapter != null) {
			// The listener is set before searching so the result or error reaches this view model.
			searchAdapter.setOnSearchResultsListener(this);
			searchAdapter.searchForStores(searchQuery, getCountryCode(), getSearchRadiusInMeters());
		}
	}

	/**
	 * Loads all held search suggestions for the entered query.
	 *
	 * @param query the query the user has entered
	 */
	public void loadSearchSuggestions(String query) {
		mSearchSuggestionsProvider.querySuggestions(getCountryCode(), query);
	}

	/**
	 * Called when loading the search suggestions via the {@link SearchSuggestionsProvider}
	 * finished. This method forwards them to the {@link StoreLocatorView} to be shown.
	 *
	 * @param suggestions a list of {@link SearchSuggestion}s to be shown
	 */
	@Override
	public void onSuggestionsUpdated(List<SearchSuggestion> suggestions) {
		mStoreLocatorView.updateSearchSuggestions(suggestions);
	}

	/**
	 * Method that gets called when the search for stores finished.
	 * It stores the result and adds the used SearchQuery to the search history
	 * if the result contains stores.
	 *
	 * @param storesSearchResult  the result containing the searched stores
	 * @param searchQuery	the searchQuery used to search for stores
	 */
	@Override
	public void onSearchResultReceived(List<Store> storesSearchResult, SearchQuery searchQuery) {
		// The result is kept even when empty or null; only a non-empty result with a query is
		// added to the search history.
		mStoresSearchResult = storesSearchResult;
		mStoreLocatorView.stopLoading();
		if (!CollectionUtil.isEmpty(storesSearchResult) && searchQuery != null) {
			mSearchHistoryManager.addToHistory(searchQuery);
		}
	}

	/**
	 * Method that gets called when the store search request failed.
	 */
	@Override
	public void onSearchRequestError() {
		mStoreLocatorView.stopLoading();
		mStoreLocatorView.showErrorMessage();
	}

	/**
	 * Resets the count to -1 so the results info text disappears along with the store list.
	 */
	protected void clearSearchResult() {
		mStoresSearchResult = null;
		setSearchResultsCount(-1);
		mStoreLocatorView.clearStoresList();
	}


	/** Returns the country code for the search. */
	public abstract String getCountryCode();

	/** Returns the radius in meters for the search. */
	public abstract String getRadiusInMetersProperty();

	/** Returns the {@link SearchAdapter} for the search. */
	public abstract SearchAdapter getSearchAdapter(SearchQuery searchQuery);


	public StoreLocatorView getStoreLocatorView() {
		return mStoreLocatorView;
	}

	public SearchSuggestionsProvider getSearchSuggestionsProvider() {
		return mSearchSuggestionsProvider;
	}

	public List<Store> getStoresSearchResult() {
		return mStoresSearchResult;
	}

	/**
	 * Returns a text in the form "145 results in a radius of 20 km" if the result count is >= 0.
	 * @return the result text or null
	 */
	public String getResultsInfoText() {
		String resultsInfoText = null;
		if (mSearchResultsCount >= 0) {
			resultsInfoText = Texts.get(mContext, "find.in.store.results.in.radius")
					.replace(PLACEHOLDER_NR_OF_RESULTS, String.valueOf(mSearchResultsCount))
					.replace(PLACEHOLDER_RADIUS_IN_KM, String.valueOf(getSearchRadiusInKm()));
		}
		return resultsInfoText;
	}

	/** Returns whether area search is enabled or not. */
	public boolean getIsAreaSearchEnabled() {
		return mIsAreaSearchEnabled;
	}

	public void enableAreaSearch() {
		setAreaSearchEnabled(true);
	}

	public void disableAreaSearch() {
		setAreaSearchEnabled(false);
	}


	protected void setSearchResultsCount(int searchResultsCount) {
		// Listeners are notified only when the value actually changes; setting the same count
		// twice fires no update.
		if (mSearchResultsCount != searchResultsCount) {
			mSearchResultsCount = searchResultsCount;
			// generated data binding property id
			notifyPropertyChanged(BR.resultsInfoText);
		}
	}

	/**
	 * Updates the map by passing the store list to {@link StoreLocatorView#updateMap(List, boolean)}.
	 * If these stores were loaded via area search the parameter
	 * updateZoomLevel must be set to false to not lose the users zoomLevel.
	 * Otherwise (not area search) set updateZoomLevel to true.
	 *
	 * @param storeList the store list to be shown on the screen
	 * @param updateZoomLevel a flag whether to update the zoom level of the map or not
	 */
	protected void updateMap(List<Store> storeList, boolean updateZoomLevel) {
		// Area search is switched off after every map update, whichever way the stores were
		// loaded.
		getStoreLocatorView().updateMap(storeList, updateZoomLevel);

		disableAreaSearch();
	}

	/**
	 * A radius that is not a whole number, such as "5.5", an empty string or null, falls back to
	 * the default radius.
	 */
	protected int getSearchRadiusInMeters() {
		String radiusString = getRadiusInMetersProperty();

		int radius;
		try {
			radius = Integer.parseInt(radiusString);
		} catch (NumberFormatException e) {
			radius = StoreLocatorUtil.getDefaultSearchRadius();
		}
		return radius;
	}

	private int getSearchRadiusInKm() {
		// Integer division drops the remainder, so 1500 m gives 1 km and anything below 1000 m
		// gives 0 km.
		return getSearchRadiusInMeters() / KM_IN_METERS;
	}

	private void setAreaSearchEnabled(boolean areaSearchEnabled) {
		mIsAreaSearchEnabled = areaSearchEnabled;
		// generated data binding property id
		notifyPropertyChanged(BR.isAreaSearchEnabled);
	}

}
