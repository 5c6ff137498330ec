/*
 * Shows one level of the department tree as a list and opens itself again for deeper levels.
 * onCreate reads the department, optional sub-department, label and sale flag from the intent. It
 * then starts a worker thread that fetches either the sale store front or the department
 * categories and hands the parsed result to an adapter on the UI thread. onResume resets row
 * highlights, re-enables the adapter, refreshes the bag badge and posts a page-view metric. A new
 * intent replaces the stored one before restarting, so later getIntent reads see the new extras.
 */
package com.hm.features.store.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.features.store.bag.BagActivity;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.storefront.StoreFrontParser;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.Locale;

/**
 * Activity for selecting deeper levels in the common product category structure. It is also
 * started from its own list for departments with subtypes.
 *
 */
public class DepartmentSelectorActivity extends HMActivity {

	/** Internal constant for data transfer. */
	public static final String EXTRA_DEPARTMENT_CODE = "extra_department_code";

	/** Internal constant for data transfer. */
	public static final String EXTRA_SUB_DEPARTMENT_CODE = "extra_sub_department_code";

	/** Internal constant for data transfer. */
	public static final String EXTRA_DEPARTMENT_LABEL = "extra_department_label";

	/** Internal constant for data transfer. */
	public static final String EXTRA_SALE = "extra_sale";

	/** Internal constant for data transfer. */
	public static final String EXTRA_COMPOUND_DEPARTMENT_NAME = "extra_department_hirarchksdagsk";
	

	// Member variables
	private Context mContext;
	private ListView mListView;
	private boolean mSale;
	private String mDepartmentCode;
	/**
	 * Null at the top level; when set, the fetch path gains "/" plus this code and the metric uses
	 * the sub-department event.
	 */
	private String mSubDepartmentCode;
	/**
	 * Typed as the base class so either the sale or the regular adapter can be kept and re-enabled
	 * in onResume; null until a load succeeds.
	 */
	private BlockableArrayAdapter mAdapter;


	/**
	 * Instantiates a new department selector activity.
	 */
	public DepartmentSelectorActivity() {
		super(R.id.category_selector_main_menu_bar, true);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_selector);

		// The application context is the one handed to the adapters, parsers and worker thread.
		mContext = getApplicationContext();

		Intent intent = getIntent();
		mDepartmentCode = intent.getStringExtra(EXTRA_DEPARTMENT_CODE);
		mSubDepartmentCode = intent.getStringExtra(EXTRA_SUB_DEPARTMENT_CODE);
		String title = intent.getStringExtra(EXTRA_DEPARTMENT_LABEL);
		
		// Without a department code nothing can be fetched, so the no-connection dialog ends the
		// screen; the bag button below is still added.
		if (mDepartmentCode == null) {
			ErrorDialog.showNoConnectionToServerPopupAndFinish(this);
		} else {
			if (title == null) {
				// The fallback title is a localized text whose key depends on
				// LocalizationFramework.isTransactional.
				title = Texts.get(getApplicationContext(), LocalizationFramework.isTransactional(getApplicationContext()) ? "store.front.title.text" : "store.front.title.text.nt");
			}
	
			TextView tv = (TextView) findViewById(R.id.category_selector_textview_page_title);
			tv.setText(title.toUpperCase(Locale.getDefault()));
	
			mSale = intent.getBooleanExtra(EXTRA_SALE, false);
			mListView = (ListView) findViewById(R.id.category_selector_listview_list);
			LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller); 
	
			mListView.setLayoutAnimation(lac);
	
	        setupLoadingSpinner(R.id.category_selector_imageview_spinner);
	
	        // Network I/O runs on this worker thread; its UI changes are posted back with
	        // runOnUiThread.
	        Thread loader = new Thread(new BackgroundLoader());
	        loader.start();
		}
        
        View view = getLayoutInflater().inflate(R.layout.store_menu_item_bag, null);
    	ImageView shopBagImageView = (ImageView) view.findViewById(R.id.store_menu_item_bag_icon);
    	// Transactional mode shows the shopping-bag icon, otherwise the wishlist icon; the button
    	// opens BagActivity in both cases.
    	if (LocalizationFramework.isTransactional(mContext)) {
    		shopBagImageView.setImageResource(R.drawable.shop_menu_icon_shoppingbag);
    	}else{
    		shopBagImageView.setImageResource(R.drawable.shop_menu_icon_wishlist);
    	}
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
     			startActivity(new Intent(mContext, BagActivity.class));
			}
     	});
        
        MainMenuBar menu = (MainMenuBar) findViewById(R.id.category_selector_main_menu_bar);
        menu.addButton(view, LocalizationFramework.isTransactional(mContext));
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Ensure all list items in all lists are unselected
		int childCount = mListView.getChildCount();
		for (int i=0; i<childCount; i++) {
			mListView.getChildAt(i).findViewById(R.id.category_selector_layout_background).setBackgroundResource(R.drawable.general_list_item_unselected_bg);
		}
		
		// Enable list elements
		if (mAdapter != null) {
			mAdapter.enableItems();
		}
		
		// Update shopping bag icon
    	setShoppingBagIndicator();
    	
    	// Send metric
    	Intent intent = getIntent();
    	String trackingPath = intent.getStringExtra(DepartmentSelectorActivity.EXTRA_COMPOUND_DEPARTMENT_NAME);
    	
    	if (mSubDepartmentCode == null) {
    		StringBuilder catIdExtra = new StringBuilder();
    		// Top level: with sale on and department "LADIES" the id is "_SALE_LADIES", and with
    		// sale off it is "_LADIES"; a department equal to "SALE" in any letter case gives just
    		// "_SALE", so SALE is not added twice.
    		if (mSale && !mDepartmentCode.equalsIgnoreCase("SALE")) {
    			catIdExtra.append("_");
    			catIdExtra.append("SALE");
    		}
    		catIdExtra.append("_");
    		catIdExtra.append(mDepartmentCode);
    		Metrics.post(Metrics.Event.STORE_DEPARTMENT_LISTING_PV,
    				trackingPath, catIdExtra.toString());
    	} else {
    		StringBuilder catIdExtra = new StringBuilder();
    		// Sub level: sale on with sub-department "TOPS" gives "SALE_TOPS", with no leading
    		// underscore, unlike the top level.
    		if (mSale) {
    			catIdExtra.append("SALE");
    			catIdExtra.append("_");
    		}
    		catIdExtra.append(mSubDepartmentCode);
    		Metrics.post(Metrics.Event.STORE_SUBDEPARTMENT_LISTING_PV, trackingPath, catIdExtra.toString());
    	}
	}
	
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Must come before the restart so the restarted screen reads the new extras from
		// getIntent.
		setIntent(intent);
		// Calls the base class's restart, not the override below, which only finishes.
		super.restartActivity();
    }
	

	/**
	 * Internal method for setting shopping bag indicator.
	 */
	private void setShoppingBagIndicator() {
		TextView tv = (TextView) findViewById(R.id.store_menu_item_bag_textview_badge);
		// Counts bag products in transactional mode, otherwise wishlist items.
		int count = LocalizationFramework.isTransactional(mContext) ? BagManager.getNumProductsInBag(mContext) : WishlistManager.getItemCount(mContext);
		if (count == 0) {
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
	    	// Counts 1 to 99 show as digits; 100 or more show a fixed string resource, and 0 hides
	    	// the badge.
	    	if (count < 100) {
	    		tv.setText(Integer.toString(count));
	    	} else {
	    		tv.setText(R.string.bag_indicator_more_than_ninetynine);
	    	}
		}
	}
	
	
	/**
	 * Internal handler class for running network i/o off the UI thread
	 */
	private class BackgroundLoader implements Runnable {
		
		/**
		 * Constructor
		 */
		public BackgroundLoader() {
		}

		@Override
		public void run() {

			// Show loading spinner
			showLoadingSpinner();
			
			// Fetch data via the SuperParser
			SuperParser superParser = SuperParserFactory.create();

			// A result of 0 is treated as no connection and ends the screen; any other value goes
			// on to the error and item checks, and 2 also shows the warning dialog at the end.
			int result = 0;
			
			// The Sale department is loaded through the store front service, all other
			// departments through the department categories service.
			if (mDepartmentCode.equalsIgnoreCase(getString(R.string.sale_department_code))) {
				
				StoreFrontParser parser = new StoreFrontParser(mContext, 0, 0, true);			
				// The request tail is the department type URL tail formatted with the sale type
				// resource.
				result = superParser.getData(mContext, WebService.Service.STORE_FRONT, parser, getString(R.string.department_type_url_tail, getString(R.string.department_type_sale)));

				HMError error = parser.getError();

				if (result == 0) {
					ErrorDialog.showNoConnectionToServerPopupAndFinish(DepartmentSelectorActivity.this);
					return;
				} else if (error != null) {
					ErrorDialog.showSmartErrorDialog(DepartmentSelectorActivity.this, error, true);

				} else {
					final StoreFrontParser.StoreFrontItem[] items = parser.getParsedItems();							
        			hideLoadingSpinner();
					
					if (items == null || items.length == 0) {
						ErrorDialog.showNoConnectionToServerPopupAndFinish(DepartmentSelectorActivity.this);
					} else {
						// The adapter is created and set on the UI thread because views may only
						// be changed there.
						runOnUiThread(new Runnable() {
							public void run() {
								// The tracking path falls back to the department code when no
								// parent path was passed, as at the top level.
								String compoundDepartmentCode = getIntent().getStringExtra(EXTRA_COMPOUND_DEPARTMENT_NAME);
								if (compoundDepartmentCode == null) {
									compoundDepartmentCode = getIntent().getStringExtra(EXTRA_DEPARTMENT_CODE);
								}								
								mAdapter = new SaleDepartmentAdapter(mContext, items, compoundDepartmentCode);
								mListView.setAdapter(mAdapter);
							}
						});
					}
				}
				
			} else {				
				// Example: department "LADIES" with sub-department "TOPS" gives "LADIES/TOPS",
				// followed by the product type tail for sale or regular.
				StringBuilder department = new StringBuilder(mDepartmentCode);
				if (mSubDepartmentCode != null) {
					department.append("/").append(mSubDepartmentCode);
				}
				department.append(getString(R.string.categories_product_type_url_tail, getString(mSale ? R.string.product_type_sale : R.string.product_type_regular)));
				DepartmentCategoryParser parser = new DepartmentCategoryParser(mContext);			
				result = superParser.getData(mContext, WebService.Service.DEPARTMENT_CATEGORIES, parser, department.toString());

				HMError error = parser.getError();

				if (result == 0) {
					ErrorDialog.showNoConnectionToServerPopupAndFinish(DepartmentSelectorActivity.this);
					return;
				} else if (error != null) {
					ErrorDialog.showSmartErrorDialog(DepartmentSelectorActivity.this, error, true);

				} else {
					final Department[] categories = parser.getParsedItems();							
        			hideLoadingSpinner();
					
					// A null or empty category list is handled like a lost connection and ends the
					// screen.
					if (categories == null || categories.length == 0) {
						runOnUiThread(new Runnable() {
								public void run() {
								ErrorDialog.showNoConnectionToServerPopupAndFinish(DepartmentSelectorActivity.this);
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								String compoundDepartmentCode = getIntent().getStringExtra(EXTRA_COMPOUND_DEPARTMENT_NAME);
								if (compoundDepartmentCode == null) {
									compoundDepartmentCode = getIntent().getStringExtra(EXTRA_DEPARTMENT_CODE);
								}
								mAdapter = new DepartmentAdapter(mContext, categories, mSale, mDepartmentCode, compoundDepartmentCode);
								mListView.setAdapter(mAdapter);
							}
						});
					}
				}
			}
			
			// Default data was returned
			if (result == 2) {
				ErrorDialog.showErrorDialog(DepartmentSelectorActivity.this, HMWarning.getMessage(mContext), null);
			}
		}
	}


	@Override
	protected void restartActivity() {
		finish();
	}


	@Override
	protected void reload() {
        // Runs the whole fetch again on a new worker thread, as onCreate does.
        Thread loader = new Thread(new BackgroundLoader());
        loader.start();
	}
}
