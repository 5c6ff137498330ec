/*
 * Search preview panel shown while typing. It holds a list of suggested terms above a list of top
 * matching products. Both lists are set up on inflation with nested scrolling off, so they lay out
 * inside this scroll view and scroll with it. Callers then set listeners and data; suggestions are
 * refreshed explicitly, because the suggestion adapter does not notify on its own.
 */
package com.hm.features.search;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hm.R;
import com.hm.adapter.PraAdapter;
import com.hm.features.store.SearchItemAdapter;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.search.Model.SuggestionTermElement;
import com.hm.widget.TrueTypeTextView;

import java.util.List;

public class PreviewView extends NestedScrollView {

    private SearchItemAdapter mSearchItemAdapter;
    private PraAdapter mTopMatchingProductItemAdapter;
    private TrueTypeTextView mTopMatchingProductText;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView searchPreviewView = (RecyclerView) findViewById(R.id.search_suggestion_recycler);
        // Turning nested scrolling off lets the outer NestedScrollView handle all scrolling
        // instead of the inner list.
        searchPreviewView.setNestedScrollingEnabled(false);
        mTopMatchingProductText = (TrueTypeTextView) findViewById(R.id.top_matching_product_text);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The divider follows the layout manager's vertical orientation; the same decoration
        // instance is also added to the product list below.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.divider_soft));

        searchPreviewView.setLayoutManager(linearLayoutManager);
        mSearchItemAdapter = new SearchItemAdapter();
        searchPreviewView.setAdapter(mSearchItemAdapter);
        searchPreviewView.addItemDecoration(dividerItemDecoration);

        RecyclerView topMatchingProductRecycler = (RecyclerView) findViewById(R.id.top_matching_product_recycler);
        topMatchingProductRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        topMatchingProductRecycler.addItemDecoration(dividerItemDecoration);

        // Matching products share the product adapter used elsewhere, tagged with the search
        // category.
        mTopMatchingProductItemAdapter = new PraAdapter(VirtualCategory.SEARCH);
        topMatchingProductRecycler.setAdapter(mTopMatchingProductItemAdapter);
        topMatchingProductRecycler.setNestedScrollingEnabled(false);

    }

    public void setOnSuggestionClickedListener(OnSuggestionClickedListener onSuggestionClickedListener) {
        mSearchItemAdapter.setOnSuggestionClickedListener(onSuggestionClickedListener);
    }

    public void setOnPreviewMatchingProductsClickListener(OnPreviewMatchingProductsClickListener onPreviewMatchingProductsClickListener) {
        mTopMatchingProductItemAdapter.setOnPreviewMatchingProductsClickListener(onPreviewMatchingProductsClickListener);
    }

    /**
     * SearchItemAdapter.setItems replaces the items without notifying, so the explicit notify is
     * what redraws the rows. The list must be non-null, because it is copied with addAll.
     */
    public void setSuggestionTerms(String latestTerm, List<SuggestionTermElement> suggestionTermElements) {
        mSearchItemAdapter.setItems(latestTerm, suggestionTermElements);
        mSearchItemAdapter.notifyDataSetChanged();
    }

    public void setTopMatchingProductText(String topMatchingProductText) {
        // Null or empty text hides the heading; the text is still set, so the view never shows
        // stale text when it reappears.
        if (TextUtils.isEmpty(topMatchingProductText)) {
            mTopMatchingProductText.setVisibility(View.GONE);
        } else {
            mTopMatchingProductText.setVisibility(View.VISIBLE);
        }
        mTopMatchingProductText.setText(topMatchingProductText);
    }

    public void setTopMatchingProduct(List<Product> products) {
        mTopMatchingProductItemAdapter.setItems(products);
    }
}
