/*
 * Shows the filter screen for the product list held in ProductManager's shared search result,
 * building size, color and concept filter views from its FilterCollection and sending each filter
 * click back into that collection. onCreate checks the search result, finds the views, wires the
 * clear and done buttons and FilterView's static click listener, then adds the filter views. A
 * filter click or the clear button disables input and schedules a delayed loading spinner. It then
 * reloads products on a worker thread and rebuilds the filter views by posting work to the UI
 * thread. On leaving, the active filter string is compared with the one captured at start to
 * decide the result code.
 */
package com.hm.features.store.productlisting.filter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.store.productlisting.ProductListingTitleView;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.products.ProductManager;
import com.hm.metrics.telium.Tealium;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FilterActivity extends HMActivity
{
    /**
     * Intent extra key read as a boolean that defaults to false. When true the screen runs in
     * search mode: onCreate skips the refinement checks and the title shows the quoted search
     * phrase.
     */
    public static final String ARG_SEARCH_ITEMS_FILTERING = "arg_search_items_filtering";
    
    /**
     * Column count of the grid that lays out each size category's sizes.
     */
    private static final int NUM_COLS = 5;
    
    /**
     * Number of leading size categories that always stay visible. Categories from this index on
     * are hidden or shown through the toggle.
     */
    private static final int NUM_VISIBLE_SIZEFILTER_CATEGORIES = 2;
    
    private View mDoneButton;
    
    private View mClearButton;
    
    private ViewGroup mColorFilterCol1;
    
    private ViewGroup mColorFilterCol2;
    
    private ViewGroup mConceptFilterCol1;
    
    private ViewGroup mConceptFilterCol2;
    
    private ViewGroup mSizeFilterCategories;
    
    /**
     * Application context used for texts, the product fetch and the filter views.
     */
    private Context mContext;
    
    private boolean mIsForSearchApi;
    
    /**
     * Snapshot of getActiveFiltersAsString taken in onCreate. The done button and the back press
     * compare against it to decide whether to report a changed result.
     */
    private String mInitialFilters;
    
    /**
     * Boxed flag that initShowMoreToggle sets to false and addSizeFilterCategories unboxes, so
     * initShowMoreToggle must run before any filter views are added.
     */
    private Boolean mShowAllSizeFilters;
    
    private TextView mToggle;

    public FilterActivity()
    {
        super();
        // Keeps the snapshot non-null until onCreate replaces it.
        mInitialFilters = "";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The search result comes from ProductManager's static state, not from the intent, and
        // every later method reads it the same way.
        SearchResult searchResult = ProductManager.getSearchResult();
        
        if (searchResult != null && searchResult.getFilterCollection() != null)
        {
            mContext = getApplicationContext();
            mInitialFilters = searchResult.getFilterCollection().getActiveFiltersAsString();
            mIsForSearchApi = getIntent().getBooleanExtra(ARG_SEARCH_ITEMS_FILTERING, false);
            
            // Product listing mode needs a refinement that has a listing query. Without one the
            // screen closes before any layout is set.
            if (!mIsForSearchApi)
            {
                Refinement refinement = searchResult.getRefinement();
                
                if (refinement == null)
                {
                    DebugUtils.warn("FilterActivity started in product listing mode without any kind of refinement set. Exiting");
                    
                    finish();
                    return;
                }
                
                if (refinement.getProductListingRefinementQuery() == null)
                {
                    DebugUtils.warn("FilterActivity started in product listing mode without a current refinement category or "
                        + "an extracted department from an HmBridge link. Exiting");
                    
                    finish();
                    return;
                }
            }
            
            setContentView(R.layout.product_listing_filter);
            // Clears FilterView's static disabled flag so filter clicks are accepted from the
            // start.
            FilterView.setDisabled(false);
            
            // Order matters here. Views are looked up before the buttons use them, and
            // initShowMoreToggle sets mToggle and mShowAllSizeFilters before addFilters reads
            // both.
            getHandlesToImportantViews();
            setUpPageTitleBar();
            setUpClearButton();
            setUpDoneButton();
            setOnFilterClickedListener();
            initShowMoreToggle();
            addFilters();
        }
        else
        {
            DebugUtils.warn("No filters.");
            finish();
        }
    }
    
    private void getHandlesToImportantViews()
    {
        mClearButton = findViewById(R.id.search_result_filter_button_clear);
        mDoneButton = findViewById(R.id.search_result_filter_layout_done);
        mColorFilterCol1 = (ViewGroup)findViewById(R.id.search_result_filter_layout_colors_col1);
        mColorFilterCol2 = (ViewGroup)findViewById(R.id.search_result_filter_layout_colors_col2);
        mConceptFilterCol1 = (ViewGroup)findViewById(R.id.search_result_filter_layout_concepts_col1);
        mConceptFilterCol2 = (ViewGroup)findViewById(R.id.search_result_filter_layout_concepts_col2);
        mSizeFilterCategories = (ViewGroup)findViewById(R.id.sizefilter_categories);
    }
    
    private void setUpPageTitleBar()
    {
        updatePageTitle();
        updateTotalCount();
    }
    
    /**
     * The title is the current refinement category name, or null without one. In search mode the
     * phrase is wrapped in double quotes, and when a category exists both go into the
     * search.result.refine.page.title text. For example, phrase shirt with category Men formats
     * that text with "\"shirt\"" and "Men", while with no category the title is just "\"shirt\"".
     */
    private void updatePageTitle()
    {
        ProductListingTitleView productListingTitleView = (ProductListingTitleView)findViewById(R.id.product_listing_title_view);
        
        SearchResult searchResult = ProductManager.getSearchResult();
        String catName = null;
        
        if (searchResult.getRefinement() != null && searchResult.getRefinement().getCurrentRefinementCategory() != null)
        {
            catName = searchResult.getRefinement().getCurrentRefinementCategory().getName();
        }
        
        String title = catName;
        
        if (mIsForSearchApi)
        {
            String searchPhrase = "\"" + searchResult.getSearchInfoElement().getActualSearchPhrase() + "\"";
            
            if (catName != null)
            {
                title = Texts.get(mContext, "search.result.refine.page.title", searchPhrase, catName);
            }
            else
            {
                title = searchPhrase;
            }
        }
        
        productListingTitleView.setPageTitle(title);
    }
    
    /**
     * Posts to the UI thread because updateFilters also calls it from its worker thread.
     */
    private void updateTotalCount()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final int numProducts = ProductManager.getSearchResult().getProductCount();
                final ProductListingTitleView productListingTitleView = (ProductListingTitleView)findViewById(R.id.product_listing_title_view);
                productListingTitleView.setProductCount(numProducts);
            }
        });
    }
    
    private void setUpClearButton()
    {
        // Clearing deselects every filter in the collection, then runs the same reload as a click,
        // passing null so no single filter is updated.
        mClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ProductManager.getSearchResult().getFilterCollection().clearAllActiveFilters();
                updateFilters(null);
            }
        });
        
        // Starting state: enabled only when the collection already has an active filter.
        enableClearButton();
    }
    
    private void enableClearButton()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mClearButton.setEnabled(ProductManager.getSearchResult().getFilterCollection()
                    .hasActiveFilters());
            }
        });
    }
    
    private void setUpDoneButton()
    {
        // Result code 8 is set only when the active filter string differs from the onCreate
        // snapshot. The filter change event is tracked on every done press, even when nothing
        // changed.
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String activeFilters = ProductManager.getSearchResult().getFilterCollection()
                    .getActiveFiltersAsString();
                
                if (!mInitialFilters.equals(activeFilters))
                {
                    setResult(8);
                }
                finish();
                overridePendingTransition(-1, R.anim.activity_pop_up_close);
                
                Tealium.Event.FILTER_CHANGED.withParam("promotion_creative", activeFilters).track();
            }
        });
    }
    
    private void setOnFilterClickedListener()
    {
        // FilterView keeps one static listener, so the latest FilterActivity to register it
        // receives all filter clicks.
        FilterView.setOnFilterClickedListener(new FilterView.OnFilterClickedListener()
        {
            @Override
            public void onFilterClicked(Filter filter)
            {
                updateFilters(filter);
            }
        });
    }
    
    /**
     * Runs one reload cycle. Input is disabled, and a timer shows the spinner only if the work
     * outlasts the loading_spinner_delay resource. The clicked filter, if any, is copied into the
     * collection and products are fetched again on a new thread. The filter views are then rebuilt
     * before input is enabled again.
     */
    private void updateFilters(Filter filter)
    {
        enableTouchInput(false);
        
        final Timer loadingSpinnerTimer = new Timer("FilterLoadingSpinnerTimer");
        
        // The Timer runs its task on its own thread, so the spinner call is posted back to the UI
        // thread.
        loadingSpinnerTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            LoadingSpinnerDialog.showLoadingSpinnerDialog(FilterActivity.this, Texts.get(mContext, "general.loading"));
                        }
                        catch (Exception e)
                        { /* Failing to show the spinner is ignored */
                        }
                    }
                });
            }
        }, getResources().getInteger(R.integer.loading_spinner_delay));
        
        // Null comes from the clear button, which has already changed the collection, so only the
        // reload runs.
        if (filter != null)
        {
            ProductManager.getSearchResult().getFilterCollection().updateFilter(filter);
        }
        
        ProductManager.clear();
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Blocking fetch on the worker thread, so every step after it sees the reloaded
                // search result.
                ProductManager.getItemsForProductListing(mContext, 0, 31);
                
                // Cancelling here keeps the spinner from appearing when the fetch finishes before
                // the delay.
                loadingSpinnerTimer.cancel();
                updateTotalCount();
                // These calls post to the UI thread from this worker thread, and such posts run in
                // order. Old views are therefore removed before the new ones are added, and both
                // happen before the spinner is dismissed.
                removeFilters();
                addFilters();
                
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips the dismissal once the activity is finishing.
                        if (!isFinishing())
                        {
                            loadingSpinnerTimer.cancel();
                            LoadingSpinnerDialog.dismissProgressDialog();
                        }
                    }
                });
                
                // Also posted, so input comes back only after the views are rebuilt.
                enableTouchInput(true);
            }
        }).start();
    }
    
    /**
     * Disabling turns off the clear and done buttons and sets FilterView's disabled flag. Enabling
     * restores done and FilterView and re-derives the clear button from hasActiveFilters, so clear
     * stays off when nothing is selected.
     */
    private void enableTouchInput(final boolean enable)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (enable)
                {
                    enableClearButton();
                }
                else
                {
                    mClearButton.setEnabled(false);
                }
                mDoneButton.setEnabled(enable);
                FilterView.setDisabled(!enable);
            }
        });
    }
    
    /**
     * Called on the UI thread from onCreate, where runOnUiThread runs the work at once, and from
     * the worker thread, where the work is queued. A missing collection closes the screen.
     */
    private void addFilters()
    {
        SearchResult searchResult = ProductManager.getSearchResult();
        FilterCollection filterCollection = searchResult.getFilterCollection();
        
        if (filterCollection == null)
        {
            DebugUtils.warn("No filters.");
            finish();
            return;
        }
        
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                addSizeFilterCategories();
                addColorFilters();
                addConceptFilters();
            }
        });
    }
    
    /**
     * Adds one view per size category in collection order, and the toggle is shown only when a
     * third category exists. expand turns true if the toggle was already at show all, or if any
     * category from index 2 on has a selected size, so such a selection stays visible after a
     * rebuild. Example: categories A, B, C, a size selected in C, mShowAllSizeFilters false. At
     * i=0 and 1 expand stays false; at i=2 the else branch sets it true, so C is shown.
     */
    private void addSizeFilterCategories()
    {
        FilterCollection filterCollection = ProductManager.getSearchResult().getFilterCollection();
        Collection<SizeFilterCategory> categories = filterCollection.getSizeFilterCategories();
        List<SizeFilterCategory> categoryList = new ArrayList<SizeFilterCategory>(categories);
        
        boolean expand = false;
        
        for (int i = 0; i < categoryList.size(); i++)
        {
            if (i == NUM_VISIBLE_SIZEFILTER_CATEGORIES)
            {
                addShowMoreToggle();
            }
            
            SizeFilterCategory category = categoryList.get(i);
            
            if ((i < NUM_VISIBLE_SIZEFILTER_CATEGORIES) || !category.isAnySizeSelected())
            {
                expand = expand || mShowAllSizeFilters;
            }
            else
            {
                expand = true;
            }
            
            addSizeFilterCategoryView(category);
        }
        
        // The value gathered over all categories reaches this call. With one or two categories
        // toggleVisibleCategories changes nothing because it skips indexes 0 and 1.
        toggleVisibleCategories(expand);
    }
    
    private void addShowMoreToggle()
    {
        mToggle.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the toggle's starting text and style and resets mShowAllSizeFilters to false. The min
     * height and width give it at least the min_touch_target size.
     */
    private void initShowMoreToggle()
    {
        mShowAllSizeFilters = false;
        mToggle = (TextView)findViewById(R.id.product_listing_filter_toggle);
        mToggle.setText(Texts.get(this, "label.filter.size.show.more"));
        mToggle.setPaintFlags(mToggle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mToggle.setTypeface(null, Typeface.BOLD);
        mToggle.setMinHeight(getResources().getDimensionPixelSize(R.dimen.min_touch_target));
        mToggle.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_touch_target));
    }
    
    /**
     * Shows or hides every category view from index NUM_VISIBLE_SIZEFILTER_CATEGORIES on, and sets
     * the toggle text and mShowAllSizeFilters to match. With two or fewer views neither the text
     * nor the flag changes. The click listener is replaced on each call with one that passes the
     * opposite value, so each tap flips the state.
     */
    private void toggleVisibleCategories(final boolean showAll)
    {
        List<View> categories = getSizeFilterCategoryViews();
        
        for (int i = 0; i < categories.size(); i++)
        {
            if (i > NUM_VISIBLE_SIZEFILTER_CATEGORIES - 1)
            {
                if (showAll)
                {
                    categories.get(i).setVisibility(View.VISIBLE);
                    mToggle.setText(Texts.get(FilterActivity.this, "label.filter.size.show.less"));
                    mShowAllSizeFilters = true;
                }
                else
                {
                    categories.get(i).setVisibility(View.GONE);
                    mToggle.setText(Texts.get(FilterActivity.this, "label.filter.size.show.more"));
                    mShowAllSizeFilters = false;
                }
            }
        }
        
        mToggle.setOnClickListener(v -> toggleVisibleCategories(!showAll));
    }

    /**
     * Only ViewGroup children are collected, so the indexes in toggleVisibleCategories count those
     * children alone.
     */
    private List<View> getSizeFilterCategoryViews()
    {
        List<View> views = new ArrayList<View>();
        
        for (int i = 0; i < mSizeFilterCategories.getChildCount(); i++)
        {
            View view = mSizeFilterCategories.getChildAt(i);
            
            if (view instanceof ViewGroup)
            {
                views.add(view);
            }
        }
        
        return views;
    }
    
    private void addSizeFilterCategoryView(SizeFilterCategory category)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with the container as parent but not attached, so it takes the container's
        // layout params and is added explicitly below.
        View categoryView = layoutInflater.inflate(R.layout.sizefilter_category, mSizeFilterCategories, false);
        TextView noSizeFiltersText = (TextView) categoryView.findViewById(R.id.search_result_filter_textview_no_colors);
        TextView categoryLabel = (TextView)categoryView.findViewById(R.id.category_label);
        categoryLabel.setText(category.getLabel());

        RecyclerView sizeFilterRecyclerView = (RecyclerView)categoryView.findViewById(R.id.size_filter_list);
        // Disable nested scrolling so it does not intercept scroll events for the parent scroll view.
        sizeFilterRecyclerView.setNestedScrollingEnabled(false);
        // The adapter gets its own copy of the sizes, laid out in a grid of NUM_COLS columns.
        List<SizeFilter> filterList = new ArrayList<>(category.getSizeFilters());
        SizeFilterAdapter sizeFilterAdapter = new SizeFilterAdapter(filterList);
        sizeFilterRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), NUM_COLS));
        sizeFilterRecyclerView.setAdapter(sizeFilterAdapter);
        
        mSizeFilterCategories.addView(categoryView);

        // An empty category shows the text view in place of the grid.
        if(filterList.size() < 1)
        {
            noSizeFiltersText.setVisibility(View.VISIBLE);
            sizeFilterRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            noSizeFiltersText.setVisibility(View.GONE);
            sizeFilterRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Unselectable colors get no view, and numUnselectableColorFilters shifts the index so the
     * shown colors still alternate columns. Example: selectable, unselectable, selectable,
     * selectable. i=0 gives 0 (column 1), i=1 is skipped (count becomes 1), i=2 gives 1 (column
     * 2), i=3 gives 2 (column 1).
     */
    private void addColorFilters()
    {
        List<ColorFilter> colorFilters = ProductManager.getSearchResult().getFilterCollection().getColorFilters();
        
        int numUnselectableColorFilters = 0;
        for (int i = 0; i < colorFilters.size(); i++)
        {
            if(colorFilters.get(i).isSelectable())
            {
                ColorFilterView view = new ColorFilterView(mContext, colorFilters.get(i));
                
                if ((i - numUnselectableColorFilters) % 2 == 0)
                {
                    mColorFilterCol1.addView(view);
                }
                else
                {
                    mColorFilterCol2.addView(view);
                }
            }
            else
            {
                numUnselectableColorFilters++;
            }
        }
    }
    
    /**
     * Concept filters alternate columns by raw index, and each gets a view whether selectable or
     * not. With no concept filters the section title is hidden.
     */
    private void addConceptFilters()
    {
        List<ConceptFilter> conceptFilters = ProductManager.getSearchResult().getFilterCollection().getConceptFilters();
        
        if (conceptFilters.size() == 0)
        {
            findViewById(R.id.search_result_filter_textview_concept_title).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.search_result_filter_textview_concept_title).setVisibility(View.VISIBLE);
            
            for (int i = 0; i < conceptFilters.size(); i++)
            {
                ConceptFilterView view = new ConceptFilterView(mContext, conceptFilters.get(i));
                
                if (i % 2 == 0)
                {
                    mConceptFilterCol1.addView(view);
                }
                else
                {
                    mConceptFilterCol2.addView(view);
                }
            }
        }
    }
    
    /**
     * Posted from the worker thread in updateFilters. It empties all five containers so addFilters
     * can rebuild them.
     */
    private void removeFilters()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mSizeFilterCategories.removeAllViews();
                mColorFilterCol1.removeAllViews();
                mColorFilterCol2.removeAllViews();
                mConceptFilterCol1.removeAllViews();
                mConceptFilterCol2.removeAllViews();
            }
        });
    }
    
    @Override
    public void onBackPressed()
    {
        // Fetches the current updated filter list
        final String activeFilters = ProductManager.getSearchResult().getFilterCollection().getActiveFiltersAsString();
        
        // Report a changed result if the filters differ from the initial ones
        if (!mInitialFilters.equals(activeFilters))
        {
            setResult(8);
        }
        
        super.onBackPressed();
        // Uses the same close animation as the done button.
        overridePendingTransition(-1, R.anim.activity_pop_up_close);
    }
}
