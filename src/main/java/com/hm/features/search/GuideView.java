/*
 * Search-guide panel shown before the user types. It combines trending searches, search history, a
 * horizontal row of top products and a grid of customer service icons in one scrolling view.
 * onFinishInflate looks up the child views and creates the adapters, so every setter must be
 * called after inflation. Callers then pass data and click listeners into the adapters through the
 * setters. Clearing history wipes storage and the adapter, then hides the section; a help icon
 * click is tracked before it is routed.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.hm.R;
import com.hm.adapter.PraAdapter;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.search.Model.HelpIconElement;
import com.hm.search.Model.TrendingSearchElement;
import com.hm.search.adapter.CustomerServiceAdapter;
import com.hm.search.adapter.ItemsListAdapter;
import com.hm.search.listener.SearchHistoryClickListener;
import com.hm.search.listener.TopSearchProductsClickListener;
import com.hm.search.listener.TrendingSearchClickListener;
import com.hm.utils.CollectionUtil;
import com.hm.utils.SearchHistoryStorage;
import com.hm.utils.SearchTerm;

import java.util.List;

/**
 * Each section's adapter is created once in init and kept for the life of the view; the setters
 * only refill or configure it.
 */
public class GuideView extends NestedScrollView {

    private TextView mTrendingSearchTitle;
    private RecyclerView mTrendingSearchRecycler;
    private View mTrendingSearchLayout;

    private ItemsListAdapter mTrendingSearchAdapter;

    private RecyclerView mSearchHistoryRecyclerView;
    private ItemsListAdapter mSearchHistoryAdapter;
    private TextView mSearchHistoryTitle;
    private TextView mSearchClearTitle;
    private View mSearchHistoryLayout;

    private TextView mTopSearchProductsTitle;
    private RecyclerView mTopSearchProductsRecyclerView;
    private PraAdapter mTopSearchProductsAdapter;

    private GridView mCustomerServiceGridview;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookups and adapter creation happen here; a
        // setter called earlier would hit a null adapter.
        init();
    }

    /**
     * Only null hides the trending section; an empty list still goes to the adapter and leaves the
     * section visible.
     */
    public void setTrendingSearches(List<TrendingSearchElement> trendingSearches) {
        if (trendingSearches != null) {
            mTrendingSearchAdapter.setTrendingSearchItems(trendingSearches);
        } else {
            mTrendingSearchLayout.setVisibility(View.GONE);
        }
    }

    public void setTrendingSearchesLabel(String label) {
        mTrendingSearchTitle.setText(label);
    }


    /**
     * A null or empty list is ignored, so the adapter keeps its earlier items and the section
     * stays as it was.
     */
    public void setTopSearchedProducts(List<Product> products) {
        if (!CollectionUtil.isEmpty(products)) {
            mTopSearchProductsAdapter.setItems(products);
        }
    }

    /**
     * Null or empty hides the history section. A later non-empty call fills the adapter but does
     * not make the layout visible again.
     */
    public void setSearchHistoryItems(List<SearchTerm> searches) {
        if (!CollectionUtil.isEmpty(searches)) {
            mSearchHistoryAdapter.setSearchHistoryItems(searches);
        } else {
            mSearchHistoryLayout.setVisibility(View.GONE);
        }

    }

    public void setTrendingSearchClickListener(TrendingSearchClickListener listener) {
        mTrendingSearchAdapter.setTrendingSearchClickListener(listener);
    }

    public void setSearchHistoryClickListener(SearchHistoryClickListener listener) {
        mSearchHistoryAdapter.setSearchHistoryClickListener(listener);
    }

    /**
     * The icon list must be non-null. Its size sets the column count, so all icons share one row,
     * e.g. 4 icons give 4 columns.
     */
    public void setHelpIcons(final List<HelpIconElement> helpIcons) {
        mCustomerServiceGridview.setNumColumns(helpIcons.size());

        CustomerServiceAdapter customerServiceAdapter = new CustomerServiceAdapter(getContext(), helpIcons);
        mCustomerServiceGridview.setAdapter(customerServiceAdapter);
        mCustomerServiceGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // An icon with an empty or null link does nothing on click; otherwise tracking
                // runs first, then navigation.
                if (TextUtils.isEmpty(helpIcons.get(position).getLink()) == false) {

                    trackCustomerServiceLink(helpIcons.get(position).getText());
                    Router.gotoLink(helpIcons.get(position).getLink(), getContext());
                }
            }
        });
    }

    public void setOnTopSearchProductsClickListener(TopSearchProductsClickListener listener) {
        mTopSearchProductsAdapter.setOnTopSearchProductsClickListener(listener);
    }

    public void setTopSearchedProductsLabel(String label) {
        mTopSearchProductsTitle.setText(label);
    }

    public void setSearchHistoryTitle(String searchHistoryTitle) {
        mSearchHistoryTitle.setText(searchHistoryTitle);
    }

    public void setSearchHistoryClearTitle(String searchHistoryClearTitle) {
        mSearchClearTitle.setText(searchHistoryClearTitle);
    }

    private void init() {

        mTopSearchProductsTitle = (TextView) findViewById(R.id.top_search_products_textview_title);
        mTopSearchProductsRecyclerView = (RecyclerView) findViewById(R.id.top_search_products_recycler);
        // Horizontal, not reversed, so products scroll sideways from left to right.
        mTopSearchProductsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTopSearchProductsAdapter = new PraAdapter(VirtualCategory.PRA14);
        mTopSearchProductsRecyclerView.setAdapter(mTopSearchProductsAdapter);
        mTopSearchProductsRecyclerView.setHasFixedSize(true);

        // Each product card is invalidated when it enters or leaves the window, which makes it
        // redraw.
        mTopSearchProductsRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.invalidate();
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.invalidate();
            }
        });

        mTrendingSearchTitle = (TextView) findViewById(R.id.trending_search_textview_title);
        mTrendingSearchRecycler = (RecyclerView) findViewById(R.id.trending_Search_recycler);
        // Vertical list with a soft divider between rows; history below uses no divider.
        mTrendingSearchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mTrendingSearchRecycler.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.divider_soft));
        mTrendingSearchRecycler.addItemDecoration(dividerItemDecoration);
        mTrendingSearchLayout = findViewById(R.id.trending_search_layout);
        mTrendingSearchAdapter = new ItemsListAdapter();
        mTrendingSearchRecycler.setAdapter(mTrendingSearchAdapter);

        mSearchHistoryTitle = (TextView) findViewById(R.id.search_history_textview_title);
        mSearchClearTitle = (TextView) findViewById(R.id.search_history_textview_clear);
        mSearchHistoryLayout = findViewById(R.id.search_history_layout);
        mSearchHistoryRecyclerView = (RecyclerView) findViewById(R.id.search_history_recycler);
        mSearchHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryAdapter = new ItemsListAdapter();
        mSearchHistoryRecyclerView.setAdapter(mSearchHistoryAdapter);
        // Order on clear: persisted history first, then the adapter's rows, then the whole section
        // is hidden.
        mSearchClearTitle.setOnClickListener(view -> {
            SearchHistoryStorage.clearSearchHistory(getContext());
            mSearchHistoryAdapter.clearSearchHistoryAdapter();
            mSearchHistoryLayout.setVisibility(View.GONE);
        });


        mCustomerServiceGridview = (GridView) findViewById(R.id.customer_service_gridview);
    }


    /**
     * Sends one analytics event with fixed id, category and type; the label is the clicked icon's
     * text.
     */
    private void trackCustomerServiceLink(String linkName) {
        Tealium.Event.CUSTOMER_SERVICE_LINKS.withParam("event_id",
                "Customer service search link")
                .withParam("event_category",
                        "Customer service")
                .withParam("event_type",
                        "CUSTOMER_SERVICE_SEARCH_LINK")
                .withParam("event_label", linkName).track();
    }

}
