/*
 * Screen where the user picks categories to filter a product listing. The caller's
 * CategoryFilterManager arrives in the intent, and the list adapter edits that instance in place.
 * On apply or back, the same object is put into the result intent under the same key. The clear
 * button stays enabled only while something is selected, and this is refreshed on each selection
 * update reported by the adapter.
 */
package com.hm.features.store.productlisting.filter.categoryfilter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.features.store.productlisting.filter.categoryfilter.list.CategoryFilterListAdapter;

import java.io.Serializable;

public class CategoryFilterActivity extends HMActivity
        implements CategoryFilterListAdapter.OnFilterSelectionUpdatedListener {

    public static final String EXTRA_CATEGORY_FILTER_MANAGER = "category_filter_manager";
    private CategoryFilterManager mCategoryFilterManager;
    private CategoryFilterListAdapter mCategoryListAdapter;
    private View mClearButton;

    /**
     * Launching through the fragment delivers the result to that fragment with requestCode; the
     * manager travels as a Serializable extra.
     */
    public static void startActivityForResult(CategoryFilterManager categoryFilterManager, Context context,
            Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, CategoryFilterActivity.class);
        intent.putExtra(EXTRA_CATEGORY_FILTER_MANAGER, categoryFilterManager);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_listing_category_filter);

        // The manager must be read before initCategoryList builds the adapter from it. The list
        // must exist before initTopNavigation asks the adapter for the initial clear-button state.
        mCategoryFilterManager = getCategoryFilterManagerExtra();
        initCategoryList();
        initTopNavigation();
    }

    @Override
    public void onBackPressed() {
        // Back counts as apply: the edited manager is returned with RESULT_OK before the default
        // back handling finishes the activity.
        setResultOk();
        super.onBackPressed();
    }

    @Override
    public void onFilterSelectionUpdated() {
        mClearButton.setEnabled(mCategoryListAdapter.hasSelectedCategories());
    }

    private CategoryFilterManager getCategoryFilterManagerExtra() {
        // Anything other than a CategoryFilterManager under this key yields null.
        Serializable object = getIntent().getSerializableExtra(EXTRA_CATEGORY_FILTER_MANAGER);
        if (object instanceof CategoryFilterManager) {
            return (CategoryFilterManager) object;
        }
        return null;
    }

    private void initTopNavigation() {
        View applyButtonLayout = findViewById(R.id.search_result_filter_layout_done);

        mClearButton = findViewById(R.id.search_result_filter_button_clear);

        applyButtonLayout.setOnClickListener(v -> CategoryFilterActivity.this.onApplyButtonClick(v));
        mClearButton.setOnClickListener(v -> CategoryFilterActivity.this.onClearButtonClick(v));

        // Sets the starting state, so reopening the screen with a prior selection leaves clear
        // enabled.
        mClearButton.setEnabled(mCategoryListAdapter.hasSelectedCategories());
    }

    private void initCategoryList() {
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.category_list);

        mCategoryListAdapter = new CategoryFilterListAdapter(mCategoryFilterManager);
        mCategoryListAdapter.setOnFilterSelectionUpdatedListener(this);

        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(mCategoryListAdapter);
    }

    private void onApplyButtonClick(View view) {
        setResultOk();
        finish();
    }

    private void onClearButtonClick(View view) {
        mCategoryListAdapter.clearSelected();
        // Disabled right away because nothing remains selected after clearing.
        mClearButton.setEnabled(false);
    }

    private void setResultOk() {
        Intent returnIntent = new Intent();
        // Uses the same key as the launch extra, so the caller reads the edited manager back with
        // EXTRA_CATEGORY_FILTER_MANAGER.
        returnIntent.putExtra(EXTRA_CATEGORY_FILTER_MANAGER, mCategoryFilterManager);
        setResult(RESULT_OK, returnIntent);
    }
}
