/*
 * Shows a tree of refinement categories as a drill-down list, in one of two modes chosen by the
 * arguments: refining a search result already held by ProductManager, or browsing a department
 * whose categories are fetched from the products-categories web service. onCreate reads the
 * arguments and attaches a Refinement to the shared SearchResult. onViewCreated either fills the
 * list at once or starts LoadRefinementsTask, whose onPostExecute picks the starting category and
 * fills the list. Tapping a node with children moves mCurrentRefinementCategory down a level.
 * Tapping a leaf marks its path as selected, stores it in the SearchResult and then leaves the
 * screen. Back presses and navigateUp walk back through the parents.
 */
package com.hm.features.store.productlisting.refine;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.ProductListingTitleView;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.products.ProductManager;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.List;

/** This fragment looks at a list of productType based refinements
* i.e. categories with products inside them. The user then navigates
* until selecting one of the leafs, opening up the product listing page
*/
public class RefinementFragment extends HMFragment implements
		HMActivity.OnReloadListener, RefinementAdapter.OnSelectionListener, TealiumPage {

	/**
	 * Called when the listed level changes, with the current category or null at the top level, so
	 * a host can update its up affordance.
	 */
	public interface OnUpNavigationChangeListener {
		void onUpNavigationChanged(RefinementCategory refinementCategory);
	}

	/**
	 * Bundle keys read in onCreate; the boolean under the first key picks search-refinement mode
	 * over department browsing.
	 */
	public static final String ARG_REFINING_SEARCH_RESULT = "arg_refining_search_result";
	public static final String ARG_DEPARTMENT_CODE = "arg_department_code";
	public static final String ARG_SUB_DEPARTMENT_CODE = "arg_sub_department_code";
	public static final String ARG_DEPARTMENT_LABEL = "arg_department_label";
	public static final String ARG_SALE = "arg_sale";
	private Refinement mRefinement;
	private SearchResult mSearchResult;
	private ProductListingTitleView mProductListingPageTitleView;
	private RefinementAdapter mAdapter;
	private ListView mListView;
	/**
	 * Category whose children are currently listed; null is treated as the top level of
	 * mRefinement. It drives the title, back handling and tracking.
	 */
	private RefinementCategory mCurrentRefinementCategory;
	private String mInitialDepartmentCode;
	private String mInitialSubDepartmentCode;
	private String mInitialDepartmentLabel;
	private boolean mRefiningSearchResult;
	private boolean mSaleDepartment;
	
	
	private MenuItem mSearchItem;
	OnUpNavigationChangeListener mUpNavigationListener;
	

	/**
	 * Reports the category's ticket id to the eSales tracker; a null category, or one without a
	 * ticket id, is ignored.
	 */
	private void sendEsalesTicket(RefinementCategory selectedRefinementCategory) {
		if(selectedRefinementCategory != null && selectedRefinementCategory.getTicketId() != null) {
			
			EsalesTrackTokenUtil.getInstance(mActivity).trackTicketId(selectedRefinementCategory.getTicketId());

		}
		
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments Bundle; getArguments() returning null
		// would throw here.
		mRefiningSearchResult = this.getArguments().getBoolean(ARG_REFINING_SEARCH_RESULT);
		mInitialDepartmentCode =  this.getArguments().getString(ARG_DEPARTMENT_CODE);
		mInitialSubDepartmentCode =  this.getArguments().getString(ARG_SUB_DEPARTMENT_CODE);
		mInitialDepartmentLabel =  this.getArguments().getString(ARG_DEPARTMENT_LABEL);
		mSaleDepartment =  this.getArguments().getBoolean(ARG_SALE);

		// In search mode the Refinement comes from the search result that ProductManager already
		// holds. Otherwise a new SearchResult with an empty Refinement is created and published,
		// so the selection made here is stored on the shared instance.
		if(mRefiningSearchResult) {
			mSearchResult = ProductManager.getSearchResult();
			mRefinement = mSearchResult.getRefinement();
		} else {
			mSearchResult = SearchResult.newSearchResult();
			mRefinement = new Refinement();
			mSearchResult.setRefinement(mRefinement);
			ProductManager.setSearchResult(mSearchResult);
		}
		// Picks up the category that updateSearchResult last stored in the Refinement; this may be
		// null.
		mCurrentRefinementCategory = mRefinement != null ? mRefinement.getCurrentRefinementCategory() : null;

		// Missing data only shows an error dialog here; onViewCreated repeats the check and skips
		// all view setup.
		if(!isRequiredInitialDataAvailable()) {
			ErrorDialog.showGeneralErrorDialog(getActivity(), true);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		clearActionBarButtons();
		View rootView = inflater.inflate(R.layout.product_listing_refine_fragment, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(!isRequiredInitialDataAvailable()) {
			return;
		}
		mProductListingPageTitleView = (ProductListingTitleView) view.findViewById(R.id.product_listing_title_view);
		mListView = (ListView) view.findViewById(R.id.search_result_refine_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A node with children is opened in place: the adapter is refilled with its
				// children, then onNavigate updates the current category, the title and tracking.
				// A leaf ends the flow through onSelectionMade.
				RefinementCategory refinementCategory = mAdapter.getItem(position);
				if(refinementCategory.getChildren().size() > 0) {
					mAdapter.clear();
					mAdapter.addAllSafe(refinementCategory.getChildren());
					mAdapter.notifyDataSetChanged();
					onNavigate(refinementCategory);
				} else {
					onSelectionMade(refinementCategory);
				}
			}
		});
		if(mRefiningSearchResult) {
			mListView.setDivider(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.divider_soft));
		} else {
			mListView.setDivider(null);
		}

		// Republishes this fragment's SearchResult if another one has replaced it in
		// ProductManager, since updateSearchResult works on and republishes this instance.
		if(mSearchResult != ProductManager.getSearchResult()) {
			ProductManager.setSearchResult(mSearchResult);
		}

		// Search mode already has its categories. Department mode reuses them only when a current
		// category exists; otherwise it shows a spinner and fetches them, and retries go through
		// onReload.
		if(mRefiningSearchResult) { // coming from search
			populateList();
		} else {
			if(mCurrentRefinementCategory != null) { // already retrieved the refinement categories
				populateList();
				sendTrackingInfo();
			} else {
				setupLoadingSpinner(view, R.id.category_selector_imageview_spinner);
				setOnReloadListener(this);
				loadDepartmentNavigation();
			}
		}
		// Before any data has loaded, the title falls back to the department label or the
		// store-front text.
		updatePageTitle();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search and bag menu is built only in department mode, matching hasActionBar.
		if(!mRefiningSearchResult) {
			inflater.inflate(R.menu.department_listing_menu, menu);
			mSearchItem = menu.findItem(R.id.menu_item_search);
			// The search item is shown only when the navigation configuration defines a search
			// action button, and its title comes from that configuration.
			if (NavigationParser.hasActionButton(getString(R.string.router_link_search))) {
				mSearchItem.setTitle(NavigationParser.getActionbarItem(getString(R.string.router_link_search)).getTitle());
				final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
				OptionsMenuUtils.configureSearchView(getActivity(), mSearchItem, searchView);
			} else {
				mSearchItem.setVisible(false);
				mSearchItem.setEnabled(false);
			}
			OptionsMenuUtils.setBagActionButton(menu.findItem(R.id.menu_item_bag), mActivity);
		}
	}

	@Override
	public void onDestroyView() {
		// Drops listeners and view references so the list, adapter and title view can be released;
		// data fields are kept for the next onViewCreated.
		setOnReloadListener(null);
		if(mListView != null) {
			mListView.setAdapter(null);
		}
		mListView = null;
		if(mAdapter != null) {
			mAdapter.setOnSelectionListener(null);
		}
		mAdapter = null;
		mProductListingPageTitleView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onSelectionMade(RefinementCategory refinementCategory) {
		// Order matters: the path is marked and stored in the shared SearchResult before
		// navigation starts.
		sendEsalesTicket(refinementCategory);
		markSelectedPath(refinementCategory);
		updateSearchResult(refinementCategory);

		// Inside MainActivity the item listing is opened through the router; any other host
		// activity gets a result code and is finished.
		if(mActivity instanceof MainActivity) {
			openItemListing();
		} else {
			mActivity.setResult(7);
			mActivity.finish();
		}
	}

	@Override
	public void onNavigate(RefinementCategory refinementCategory) {
		sendEsalesTicket(refinementCategory);
		mCurrentRefinementCategory = refinementCategory;
		updatePageTitle();
		updateUpNavigation(mCurrentRefinementCategory);
		sendTrackingInfo();
	}

	@Override
	public void onReload() {
		loadDepartmentNavigation();
	}

	@Override
	protected boolean handleBack() {
		// The base class gets the first chance to handle back. Otherwise, in search mode back
		// moves up one level until the top is reached. In department mode back exits once the
		// current category matches the initial sub-department by id or path, so the user can't
		// climb above the entry point. For example, entering at X and drilling to Y under X, one
		// back returns to X and the next one exits.
		boolean handled = super.handleBack();

		if(handled) {
			return true;
		} else {
			if(mRefiningSearchResult) {
				if(mCurrentRefinementCategory == null) {
					return false;
				} else {
					navigateUp();
					return true;
				}
			} else {
				if(mCurrentRefinementCategory == null) {
					DebugUtils.warn("CurrentRefinementCategory was null in DepartmentListing. Should not happen");
					return false;
				}
				if((mCurrentRefinementCategory.getId().equalsIgnoreCase(mInitialSubDepartmentCode) ||
						mCurrentRefinementCategory.getPath().equalsIgnoreCase(mInitialSubDepartmentCode))) {
					return false;
				}
				else if(mCurrentRefinementCategory.getParent() != null) {
					navigateUp();
					return true;
				} else {
					return false;
				}
			}
		}
	}

	@Override
	protected boolean hasActionBar() {
		// The fragment has its own action bar only in department mode.
		return !mRefiningSearchResult;
	}

	/**
	 * In search mode the count comes from the first top-level category. The title is the quoted
	 * search phrase, combined with the current category name through a localized text when a
	 * category is set; for example, phrase shirt and category Men give a title built from "shirt"
	 * and Men. In department mode the count stays 0, and the title falls back from the current
	 * category name, to the upper-cased department label, to the store-front text.
	 */
	private void updatePageTitle() {
		if(mProductListingPageTitleView == null) {
			return;
		}

		// Stays null in search mode when there is no search phrase.
		String pageTitle = null;
		int productCount = 0;
		if(mRefiningSearchResult) {
			RefinementCategory topRefinementCategory = mRefinement.getRefinementCategories().get(0);
			productCount = topRefinementCategory.getCount();
			if(!TextUtils.isEmpty(mSearchResult.getSearchInfoElement().getActualSearchPhrase())){
				pageTitle = "\"" +mSearchResult.getSearchInfoElement().getActualSearchPhrase() + "\"";

				if(mCurrentRefinementCategory != null){
					pageTitle = Texts.get(mActivity, "search.result.refine.page.title", pageTitle, mCurrentRefinementCategory.getName());
				}
			}
		} else {
			if(mCurrentRefinementCategory != null) {
				pageTitle = mCurrentRefinementCategory.getName();
			} else if(mInitialDepartmentLabel != null){
				pageTitle = mInitialDepartmentLabel.toUpperCase();
			} else {
				pageTitle = Texts.get(mActivity, LocalizationFramework.isTransactional(mActivity) ? "store.front.title.text" : "store.front.title.text.nt");
			}
		}
		mProductListingPageTitleView.setProductCount(productCount);
		mProductListingPageTitleView.setPageTitle(pageTitle);
	}

	/**
	 * Creates a new adapter on each call. In search mode a stored current category is treated as
	 * the chosen leaf, so the list opens one level up at its parent and shows the leaf with its
	 * siblings. A current category without a parent falls through to the full top-level list.
	 */
	private void populateList() {
		mAdapter = new RefinementAdapter(getActivity(), mRefiningSearchResult);
		mAdapter.setOnSelectionListener(this);
		if(mRefiningSearchResult) {
			if(mCurrentRefinementCategory != null && mCurrentRefinementCategory.getParent() != null) {
				mCurrentRefinementCategory = mCurrentRefinementCategory.getParent();
				mAdapter.addAllSafe(mCurrentRefinementCategory.getChildren());
				updateUpNavigation(mCurrentRefinementCategory);
			} else {
				mAdapter.addAllSafe(mRefinement.getRefinementCategories());
			}
		} else {
			// Department mode lists the children of the current category, which
			// LoadRefinementsTask sets to the department or sub-department entry.
			if(mCurrentRefinementCategory != null) {
				mAdapter.addAllSafe(mCurrentRefinementCategory.getChildren());
			} else {
				mAdapter.addAllSafe(mRefinement.getRefinementCategories());
			}
			updateUpNavigation(mCurrentRefinementCategory);
		}

		mListView.setAdapter(mAdapter);
	}

	private void updateUpNavigation(RefinementCategory refinementCategory) {
		if(mUpNavigationListener != null) {
			mUpNavigationListener.onUpNavigationChanged(refinementCategory);
		}
	}

	/**
	 * Needs a non-null current category and adapter. It lists the current category's siblings (its
	 * parent's children), or the top-level list when there is no parent. Then it moves the current
	 * category up one level, to null at the top, and refreshes the title, the listener and
	 * tracking.
	 */
	public void navigateUp() {
		mAdapter.clear();
		RefinementCategory parent = mCurrentRefinementCategory.getParent();
		if(parent != null) {
			mAdapter.addAllSafe(parent.getChildren());
			updateUpNavigation(mCurrentRefinementCategory);
		} else {
			mAdapter.addAllSafe(mRefinement.getRefinementCategories());
			updateUpNavigation(null);
		}
		mAdapter.notifyDataSetChanged();

		mCurrentRefinementCategory = mCurrentRefinementCategory.getParent();
		updatePageTitle();
		updateUpNavigation(mCurrentRefinementCategory);
		sendTrackingInfo();
	}

	public void setOnUpNavigationChangeListener(OnUpNavigationChangeListener upNavigationListener) {
		mUpNavigationListener = upNavigationListener;
	}

	public String getDepartmentCode() {
		return mInitialDepartmentCode;
	}

	/**
	 * Clears every selected flag, then flags the chosen category and each ancestor up to the root
	 * and registers each with the Refinement, so the whole path from root to leaf counts as
	 * selected.
	 */
	private void markSelectedPath(RefinementCategory refinementCategory) {
		mRefinement.clearAllSelectedStates();

		refinementCategory.setSelected(true);
		mRefinement.setRefinementCategorySelected(refinementCategory);
		RefinementCategory parent = refinementCategory.getParent();
		while(parent != null) {
			parent.setSelected(true);
			mRefinement.setRefinementCategorySelected(parent);
			parent = parent.getParent();
		}
	}

	/**
	 * Any active filters are cleared before the chosen category is stored and the SearchResult
	 * republished.
	 */
	private void updateSearchResult(RefinementCategory categorySelected) {
		FilterCollection filterCollection = mSearchResult.getFilterCollection();
		if(filterCollection != null) {
			filterCollection.clearAllActiveFilters();
		}
		mRefinement.setCurrentRefinementCategory(categorySelected);
		ProductManager.setSearchResult(mSearchResult);
	}

	private void loadDepartmentNavigation() {
		executeHMTask(new LoadRefinementsTask());
	}

	private void openItemListing() {
		Bundle arguments = new Bundle();

		// The first flag is true for department browsing and false for search refinement; the sale
		// flag is passed on from the arguments.
		arguments.putBoolean("com.hm.features.store.productlisting.product_item_listing", !mRefiningSearchResult);
		arguments.putBoolean("com.hm.features.store.productlisting.productlistingactivity.arg_sale", mSaleDepartment);

		Router.gotoLink(mActivity.getString(R.string.router_link_item_listing), arguments, mActivity);
	}

	/**
	 * Page views are tracked only in department mode with a known category, using that category's
	 * metric ids.
	 */
	private void sendTrackingInfo() {
		if(mRefiningSearchResult || mCurrentRefinementCategory == null) {
			return;
		}
		trackPageView(mCurrentRefinementCategory.getMetricPageId(), mCurrentRefinementCategory.getMetricCategoryId());
	}

	/**
	 * Department mode needs a department code; search mode needs a Refinement with at least one
	 * category.
	 */
	private boolean isRequiredInitialDataAvailable() {
		if(!mRefiningSearchResult && mInitialDepartmentCode == null) {
			DebugUtils.warn("Opening fragment for department listing, but not providing a subdepartment");
			return false;
		}
		if(mRefiningSearchResult && mRefinement == null) {
			DebugUtils.warn("Opening fragment for search refinement, but not providing a refinement");
			return false;
		}
		// In department mode mRefinement is the one created in onCreate, so it is non-null when
		// this line is reached.
		List<RefinementCategory> refinementCategories = mRefinement.getRefinementCategories();
		if(mRefiningSearchResult && (refinementCategories == null || refinementCategories.size() == 0)) {
			DebugUtils.warn("No search string or refinement categories, when coming from SRP");
			return false;
		}
		return true;
	}


	/**
	 * Fetches the department's category tree off the UI thread, then back on the UI thread decides
	 * which category to start from.
	 */
	private class LoadRefinementsTask extends HMTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingSpinner();
			// Empties the Refinement before the request; on a reload this drops the previous tree.
			mRefinement.clearAll();
		}

		@Override
		protected List<RefinementCategory> doInBackground(Object... params) {
			// The parser collects the categories during execute(); its getter returns null unless
			// one of its handleJsonData methods ran.
			RefinementsResponseParser parser = new RefinementsResponseParser(mActivity);

			new HmRequest.Builder(mActivity)
						 .get()
						 .service(WebService.Service.PRODUCTS_CATEGORIES)
						 .serviceArguments(getString(R.string.categories_url_tail, mInitialDepartmentCode))
						 .parser(parser)
						 .create()  // It's safe to call execute since we are not in the UI thread
						 .execute();

			return parser.getRefinementCategories();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Ignores the result once the fragment is detached or the task is cancelled, because
			// the views and activity may be gone.
			if(getActivity() == null || isCancelled()) {
				return;
			}
			hideLoadingSpinner();
			@SuppressWarnings("unchecked")
			List<RefinementCategory> refinementCategories = (List<RefinementCategory>) result;

			// A null list means no response was parsed, so the no-connection popup is shown
			// instead of a list.
			if(refinementCategories == null) {
				ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
				return;
			}

			mRefinement.setRefinementCategories(refinementCategories);

			// On first load it starts at the sub-department, found anywhere in the tree by id, and
			// falls back to the top-level category whose id matches the department code. On reload
			// the previous current category is looked up again by id in the new tree and becomes
			// null if it is no longer there.
			if(mCurrentRefinementCategory == null) {
				if(mInitialSubDepartmentCode == null) {
					mCurrentRefinementCategory = mRefinement.getInitialTopRefinementFromName(mInitialDepartmentCode);
				} else {
					mCurrentRefinementCategory = mRefinement.getRefinementCategoryFromId(mInitialSubDepartmentCode);
					if(mCurrentRefinementCategory == null) {
						mCurrentRefinementCategory = mRefinement.getInitialTopRefinementFromName(mInitialDepartmentCode);
					}
				}
			} else {
				mCurrentRefinementCategory = mRefinement.getRefinementCategoryFromId(mCurrentRefinementCategory.getId());
			}

			populateList();
			updatePageTitle();
			sendTrackingInfo();
			sendEsalesTicket(mCurrentRefinementCategory);
		}
	}

	/**
	 * Sends a Tealium page view with the given page id and category.
	 */
	public void trackPageView(String pageId, String pageCategory) {
		TealiumPageView pageView = new TealiumPageView();
		pageView.setPageId(pageId);
		pageView.setPageCategory(pageCategory);

		TealiumUtil.trackPageView(pageView);
	}
}
