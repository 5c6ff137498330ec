/*
 * Shows a pop-down panel for picking product refinements, grouped by dimension. On open, the
 * background fades in after a delay and then the panel slides in; only after that does the state
 * become SHOWING, and only then do clear, apply, the filter button, outside taps and back have any
 * effect. Toggling a refinement or clearing all refinements runs a background reload through
 * ProductManager, then rebuilds the tabs and list on the UI thread. Closing slides the panel out,
 * then fades the background out. If the refinement search string differs from the one captured
 * when the panel opened, the result is set to RESULT_RELOAD_PRODUCTS.
 */
package com.hm.features.store.department.listing;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductDimension;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.products.ProductRefinement;
import com.hm.metrics.Metrics;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class ProductFilterActivity extends HMActivity 
{

	protected static final String EXTRA_BAG_BUTTON_WIDTH = "extra_special_button_width";

	private static final int STATE_ANIMATING = 1;
	private static final int STATE_SHOWING = 2;

	public static final int RESULT_RELOAD_PRODUCTS = 1;
    
	private static final int SHOW_ANIMATION_DELAY = 200;

	/**
	 * Either STATE_ANIMATING or STATE_SHOWING; input handlers act only in STATE_SHOWING.
	 */
	private int mDisplayState;

	private Context mContext;

	private ProductFilterAdapter mAdapter;

	private ViewGroup mFilterView;

	private Animation mBgInAnimation;
	private Animation mFilterInAnimation;
	private Animation mBgOutAnimation;
	private Animation mFilterOutAnimation;
	private AsyncTask<Void, Void, Void> mTask;
	private Button mClearButton;
	private TextView mPageTitleView;
	private LinearLayout mDimensionViewGroup;
	private TextView mRefinementInfoView;
	private TextView mProductCounterView;
	private ListView mList;
	/**
	 * Child index of the selected tab in mDimensionViewGroup, or -1 when no tab views exist.
	 */
	private int mActiveDimensionTabIndex;
	/**
	 * Refinement search string the current list content was built for; showDimension compares
	 * against it to decide between filling the list directly and doing a full reload.
	 */
	private String mInitialTabRefinements;
	private View mBgView;
	/**
	 * True when no reload task is running; it starts true so the first update can run.
	 */
	private boolean mTaskComplete;
	/**
	 * Snapshot taken in onCreate, compared on close to decide the activity result.
	 */
	private String mIntialSessionRefinements;

	public ProductFilterActivity() {
		super(-1, false);

		mDisplayState = STATE_ANIMATING;
		mTaskComplete = true;
		mActiveDimensionTabIndex = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_listing_filter);

		mContext = getApplicationContext();
		mIntialSessionRefinements = ProductManager.getRefinementSearchString(mContext); 

		mPageTitleView = (TextView)findViewById(R.id.product_listing_filter_textview_title);
		mProductCounterView = (TextView)findViewById(R.id.product_listing_filter_textview_counter);

		mClearButton = (Button) findViewById(R.id.product_listing_filter_button_clear);
		// Clearing makes sense only if something is active; the adapter observer keeps this in
		// sync afterwards.
		mClearButton.setEnabled( ProductManager.getNumActiveRefinements() > 0);
		mClearButton.setOnClickListener(new View.OnClickListener() {

			@Override	
			public void onClick(View v) 
			{
				if (STATE_SHOWING == mDisplayState) 
				{
					// Deactivate all refinements
					ProductManager.deactivateAllRefinements();

					hideDimensionContent();
					mClearButton.setEnabled(false);

					// Update filter (full reload with progress)
					updateFilter(mActiveDimensionTabIndex, null, 0);

					Metrics.post(Metrics.Event.STORE_FILTER_CLEARED);
				}
			}
		});

		Button applyButton = (Button) findViewById(R.id.product_listing_filter_button_apply);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (STATE_SHOWING == mDisplayState) 
				{
					hideAndFinish();
				}
			}
		});

		mAdapter = new ProductFilterAdapter(mContext);
		mAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				// Runs whenever the adapter is notified, so the clear button follows the
				// active-refinement count.
				if ( ProductManager.getNumActiveRefinements() > 0) 
				{
					mClearButton.setEnabled(true);
				}
				else 
				{
					mClearButton.setEnabled(false);
				}
			}
		});
		mAdapter.setFilterChangedListener(new ProductFilterAdapter.FilterChangedListener() {

			@Override
			public void onFilterChanged(ProductRefinement productRefinement) {
				// Passes the current product count so a failed reload can restore it.
				updateFilter(mActiveDimensionTabIndex, productRefinement,  ProductManager.getNumProducts(getApplicationContext()));
			}
		});

		mList = (ListView)findViewById(R.id.product_listing_filter_list_refinements);
		mList.setAdapter(mAdapter);

		mDimensionViewGroup = (LinearLayout)findViewById(R.id.product_listing_filter_viewgroup_dimensions);
		mRefinementInfoView = (TextView)findViewById(R.id.product_listing_filter_textview_info);

		setupAnimations();

		setupLoadingSpinner(R.id.product_listing_filter_imageview_spinner);

		// Starts on the first tab; later rebuilds pass the tab that was active.
		setupDimensions(0);

		View filterButton = findViewById(R.id.product_listing_filter_button_filter);

		// Get the default width and the special width from the intent
		int defaultWidth = getResources().getDimensionPixelSize(
				R.dimen.main_menu_bar_button_width);
		int buttonHeight = getResources().getDimensionPixelSize(
				R.dimen.main_menu_bar_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				defaultWidth, buttonHeight);

		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is shifted left by the width given in the intent; without the extra it moves
		// by one default button width.
		lp.rightMargin = getIntent().getIntExtra(EXTRA_BAG_BUTTON_WIDTH, defaultWidth);
		filterButton.setLayoutParams(lp);

		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (STATE_SHOWING == mDisplayState) {

					v.setBackgroundDrawable(null);

					hideAndFinish();
				}
			}
		});

		mFilterView = (ViewGroup) findViewById(R.id.product_listing_filter_viewgroup_popdown);
		mBgView = findViewById(R.id.product_listing_filter_view_background);
		// Starts the open chain: background fade-in, then panel slide-in, then SHOWING.
		mBgView.startAnimation(mBgInAnimation);
	}

	private void setupAnimations() {

		// With base and parent base of 1, getFraction returns the resource fraction unscaled, so
		// it is used directly as the interpolator factor.
		float easingFactor = getResources().getFraction(R.dimen.popdown_background_ease_in_factor, 1, 1);

		mFilterInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
		mFilterInAnimation.setInterpolator(new DecelerateInterpolator(easingFactor));
		mFilterInAnimation.setAnimationListener(new ReducedAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mDisplayState = STATE_SHOWING;
			}
		});

		mBgInAnimation = AnimationUtils
				.loadAnimation(mContext, R.anim.general_bg_fade_in);
		mBgInAnimation.setAnimationListener(new ReducedAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Default starting position in translate animations is 
				// 'current location', so first make it visible and then
				// start the slide-in animation
				mFilterView.setVisibility(View.VISIBLE);
				mFilterView.startAnimation(mFilterInAnimation);
			}
		});
		// Delays the fade-in by 200 ms.
		mBgInAnimation.setStartOffset(SHOW_ANIMATION_DELAY);

		mBgOutAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.general_bg_fade_out);
		mBgOutAnimation.setAnimationListener(new ReducedAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// check if refinements have changed since the filter was opened, if yes, request a reload
				String newRefinements = ProductManager.getRefinementSearchString(mContext); 
				// Compared by string value, so toggling a refinement on and then off again leaves
				// the result unset here.
				if (!newRefinements.equals(mIntialSessionRefinements)) {
					setResult(RESULT_RELOAD_PRODUCTS);
				}

				finish();

				// Disable the activity transition animation
				overridePendingTransition(0, 0);
			}
		});

		mFilterOutAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.main_menu_out);
		mFilterOutAnimation.setInterpolator(new AccelerateInterpolator(
				easingFactor));
		mFilterOutAnimation.setAnimationListener(new ReducedAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The background fade-out starts only after the panel has slid out; its end
				// handler then finishes the activity.
				mBgView.startAnimation(mBgOutAnimation);
			}
		});
	}

	/**
	 * Builds the page title from the names of active refinements, e.g. active "Red" and "Blue"
	 * give the "filter.indicator.title" text followed by " Red, Blue". It creates one tab per
	 * enabled dimension when there are several, or shows the single dimension directly without a
	 * tab bar. It then selects the requested tab.
	 */
	private void setupDimensions(int dimensionTabIndex) {
		int numDimensions = ProductManager.getNumActiveProductListingDimensions();
		if (numDimensions > 0) 
		{
			// Make sure the "no refinements" part is hidden
			findViewById(R.id.product_listing_filter_viewgroup_no_refinements).setVisibility(View.GONE);

			// Rebuilds run after every reload, so old tabs are removed to avoid duplicates.
			mDimensionViewGroup.removeAllViews();	

			StringBuffer filterInfo = new StringBuffer(Texts.get(getApplicationContext(), "filter.indicator.title") + " ");

			boolean isFirstActiveRef = true;     
			LinearLayout rl;
			ToggleButton button;
			for (ProductDimension dimension : ProductManager.getProductListingDimensions()) 
			{
				// Only enabled dimensions get tabs, so tab indexes count enabled dimensions only.
				if ( dimension.isEnabled() ) {


					// Searching for ACTIVE refinements for this dimension
					for (ProductRefinement refinement : dimension.getProductRefinements()) 
					{
						if (refinement.isActive()) 
						{
							if (isFirstActiveRef) 
							{
								isFirstActiveRef = false;
							}
							else 
							{
								filterInfo.append(", ");
							}	
							filterInfo.append(refinement.getName());
						}
					}


					if (numDimensions > 1) 
					{	
						// More than one, we need to display tabs
						rl = (LinearLayout)getLayoutInflater().inflate(R.layout.product_listing_filter_tab, mDimensionViewGroup, false);
						button = (ToggleButton) rl.findViewById(R.id.product_listing_filter_tab_button);

						button.setTextOn(dimension.getName());
						button.setTextOff(dimension.getName());

						rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Handle tab switch
								showDimension((ProductDimension)v.getTag());
							}
						});
						rl.setTag(dimension);

						// Add a divider if we are after the first entry
						if (mDimensionViewGroup.getChildCount() > 0)
						{
							rl.findViewById(R.id.product_listing_filter_tab_divider).setVisibility(View.VISIBLE);
						}

						mDimensionViewGroup.addView(rl);
					}
					else 
					{
						// Only one dimension available, remove tab bar and show the dimension 
						mDimensionViewGroup.setVisibility(View.GONE);

						// Need to adjust the margin
						LinearLayout refinementViewGroup = (LinearLayout)findViewById(R.id.product_listing_filter_viewgroup_refinements);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)refinementViewGroup.getLayoutParams();
						// The tab bar is gone, so the refinement area's top margin is zeroed
						// through its existing layout params.
						lp.topMargin = 0;

						showDimension(dimension);
						// With a single dimension the loop stops here, so the title holds only
						// active refinements up to and including this dimension.
						break;
					}
				}
			}

			// Set page title
			mPageTitleView.setText(filterInfo.toString());

			// Set product counter
			int numProducts = ProductManager.getNumProducts(mContext);
			
			mProductCounterView.setText(Texts.getQuantityString(mContext, "product.listing.quantity", numProducts, numProducts));

			if (numDimensions > 1) 
			{
				// An out-of-range index falls back to the first tab, e.g. index 3 with 3
				// dimensions gives 0.
				if (dimensionTabIndex < 0 || dimensionTabIndex >= numDimensions) 
				{
					dimensionTabIndex = 0;
				}

				// The tab's tag holds its ProductDimension, set when the tab was built.
				showDimension((ProductDimension)mDimensionViewGroup.getChildAt(dimensionTabIndex).getTag());
			}

		}
		else 
		{
			mDimensionViewGroup.setVisibility(View.GONE);

			// There are not active refinements available
			findViewById(R.id.product_listing_filter_viewgroup_refinements).setVisibility(View.GONE);

			findViewById(R.id.product_listing_filter_viewgroup_no_refinements).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs at most one reload at a time; a call made while one is running is dropped. The
	 * background part clears ProductManager, fetches the listing, and posts UI work that reverts
	 * the change on failure, records the new baseline and rebuilds the dimensions at the given
	 * tab.
	 */
	private void updateFilter(final int dimensionTabIndex,  final ProductRefinement changedRefinement, final int itemsBeforeUpdate) {

		// Only start an update if no task is running
		if (mTaskComplete) {
			mTaskComplete = false;
			mTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					showLoadingSpinnerWithoutDelay();

					// Set before the fetch, so any reload from this screen tells the caller to
					// reload products.
					setResult(RESULT_RELOAD_PRODUCTS);

					ProductManager.clear(mContext);
					final ArrayList<Product> products = ProductManager.getItemsForProductListing(mContext, 0, 1);

					hideLoadingSpinner();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Check if server returned something 
							if ( products == null  && changedRefinement != null ) {
								
								// Oups, revert the refinement change and popup dialog
								changedRefinement.setActive(!changedRefinement.isActive());
								// Restores the count captured before the update, since clear() ran
								// before the failed fetch.
								ProductManager.setNumProducts(itemsBeforeUpdate);
								
								ErrorDialog.showNoConnectionToServerPopup(ProductFilterActivity.this);
							}
							
							// Records the baseline so the showDimension call inside
							// setupDimensions fills the list instead of starting another reload.
							mInitialTabRefinements = ProductManager.getRefinementSearchString(mContext); 
							
							setupDimensions(dimensionTabIndex);
						}
					});

					mTaskComplete = true;

					return null;
				}

				@Override
				protected void onCancelled() {
					// Resets the flag so a cancelled task does not block later updates or input.
					mTaskComplete = true;
				};

			};

			mTask.execute();
		}
	}

	/**
	 * Selects a tab: it updates the tab toggles and shows either the dimension's info text or its
	 * refinement list. If the refinements changed since the list content was built (for example a
	 * toggle under another tab), it hides the content and reloads. The reload's setupDimensions
	 * then calls back here with a matching baseline.
	 */
	private void showDimension(ProductDimension d) 
	{
		mActiveDimensionTabIndex = getDimensionViewIndex(d);

		int numRefinements = d.getProductRefinements().size();
		if (numRefinements == 0) 
		{			
			String infotext = d.getInfo();
			// With no refinements and empty info, the info view keeps its previous visibility and
			// only the list is hidden.
			if (infotext != null && infotext.length() > 0) 
			{
				// Show message for dimension
				mRefinementInfoView.setVisibility(View.VISIBLE);
				mRefinementInfoView.setText(infotext);
			}

			mList.setVisibility(View.INVISIBLE);
		}
		else 
		{	
			mRefinementInfoView.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.VISIBLE);
		}

		// Check checked state of all toggle buttons
		ToggleButton b;
		for (int i = mDimensionViewGroup.getChildCount() - 1; i >= 0; i--) 
		{
			b = (ToggleButton)mDimensionViewGroup.getChildAt(i).findViewById(R.id.product_listing_filter_tab_button);
			// Tabs are matched by reference to the dimension stored in each tab's tag.
			b.setChecked((d == mDimensionViewGroup.getChildAt(i).getTag())); 
		}

		// A null baseline means nothing has been shown yet, so the list is filled without a
		// reload.
		if ( ProductManager.getRefinementSearchString(mContext).equals(mInitialTabRefinements) || mInitialTabRefinements == null )
		{
			mAdapter.setProductRefinements(d.getProductRefinements());
			mAdapter.notifyDataSetChanged();
			mInitialTabRefinements = ProductManager.getRefinementSearchString(mContext);
		}
		else
		{
			hideDimensionContent();
			updateFilter(mActiveDimensionTabIndex, null, 0 );
		}
	}

	private void hideDimensionContent()
	{
		mList.setVisibility(View.INVISIBLE);
		mRefinementInfoView.setVisibility(View.INVISIBLE);
	}

	private int getDimensionViewIndex(ProductDimension d) 
	{
		// Stays -1 when no tab matches, as when a single dimension is shown without tabs.
		int index = -1;

		for (int i = 0; i < mDimensionViewGroup.getChildCount(); i++) 
		{
			if ( mDimensionViewGroup.getChildAt(i).getTag().equals(d)) 
			{
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reaches here only for touches that no child view consumed, so a tap outside the panel
		// closes it.
		if (MotionEvent.ACTION_DOWN == event.getAction() && STATE_SHOWING == mDisplayState) {
			hideAndFinish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so back during animation or a running reload, and every
		// other key, is consumed with no effect.
		if ( mTaskComplete && keyCode == KeyEvent.KEYCODE_BACK && STATE_SHOWING == mDisplayState)
		{
			hideAndFinish();
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// While a reload runs, every touch is swallowed before it reaches any view.
		boolean r = true;
		
		// don't allow any touch events to clear until task is complete
		if ( mTaskComplete ) 
		{
			r = super.dispatchTouchEvent(ev);	
		}
		
		return r;
	}

	private void hideAndFinish()
	{
		// Switching to ANIMATING first makes repeated taps or back presses ignored while the close
		// chain runs.
		mDisplayState = STATE_ANIMATING;

		mFilterView.startAnimation(mFilterOutAnimation);
	}
}
