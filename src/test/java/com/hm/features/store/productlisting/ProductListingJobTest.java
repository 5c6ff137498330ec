/*
 * Opens men's and kids' product listings through the router against the shop server and checks
 * what MainActivity shows: loaded products, sorting, the filter and refine screens' answers,
 * paging on scroll, launcher shortcuts and the footer spinner. setUp loads the directory of
 * department addresses and clears ProductManager's shared search result. Every assertion here
 * reads that result, which would otherwise carry over from an earlier test. openListing builds the
 * activity from the intent the router started and waits until a resumed ProductListingFragment's
 * grid holds products; the small helpers then read the grid, its items and the header texts.
 */
package com.hm.features.store.productlisting;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.DirectoryUtil;
import com.hm.app.MainActivity;
import com.hm.features.store.StoreScreens;
import com.hm.features.store.productlisting.filter.ColorFilterView;
import com.hm.features.store.productlisting.filter.FilterActivity;
import com.hm.features.store.productlisting.refine.RefinementActivity;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.navigation.Router;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A department's product listing as the app opens it from its router link, against the stand-in
 * shop server: products with names and prices, sorting by price and narrowing by colour.
 */
public class ProductListingJobTest extends StoreScreens {

    @Before
    public void setUp() {
        // A one-element array, so the callback lambda can set a flag that the waiting lambda
        // reads.
        boolean[] loaded = new boolean[1];
        DirectoryUtil.loadDirectory(mContext, () -> loaded[0] = true); // the department pages' addresses
        // No listing is opened until the directory callback has run.
        waitFor(() -> loaded[0]);
        // Cleared so that a result left by an earlier test can't satisfy the waits below.
        ProductManager.setSearchResult(null);
    }

    private ProductListingFragment openListing(String link) {
        Router.gotoLink(link, mContext);
        // The intent the router just started, taken from the application's queue before anything
        // else can start one.
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        // visible() attaches the window so the grid lays out its cells, which the click and scroll
        // tests need.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        ProductListingFragment[] listing = new ProductListingFragment[1];
        // Waits for a resumed listing whose grid adapter holds at least one item, so callers can
        // read items at once; the array carries the fragment out of the lambda.
        waitFor(() -> (listing[0] = current()) != null && grid(listing[0]).getAdapter() != null
                && grid(listing[0]).getAdapter().getCount() > 0);
        return listing[0];
    }

    private ProductListingFragment current() {
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            // Only a resumed listing counts, so a fragment kept behind another isn't returned.
            if (f instanceof ProductListingFragment && f.isResumed()) {
                return (ProductListingFragment) f;
            }
        }
        return null;
    }

    private static GridView grid(ProductListingFragment f) {
        // Valid only once the fragment's view exists, which openListing's wait ensures.
        return (GridView) f.getView().findViewById(R.id.product_listing_gridview_grid);
    }

    private static Product item(ProductListingFragment f, int position) {
        return (Product) grid(f).getAdapter().getItem(position);
    }

    // ---- the job: a department's products, sorted by price, narrowed by colour

    @Test
    public void listsTheDepartmentsProductsSortsByPriceAndFiltersByColour() {
        // The men's department, chosen by the categories query added to the listing link.
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=men");
        // The total comes from the server's search result, not from the grid's cells.
        assertEquals(11, ProductManager.getSearchResult().getProductCount());
        assertEquals("Cotton T-shirt", item(listing, 0).getName());

        // lowest price first: the red T-shirt on sale
        ((com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.SortOrderSpinner)
                listing.getView().findViewById(R.id.search_result_header_spinner_sort)).setSelection(3);
        // Waits for the re-sorted grid, whose first price is then the lowest, £ 7.99; the last one
        // is then the highest, £ 39.99.
        waitFor(() -> grid(listing).getAdapter().getCount() > 0 && "£ 7.99".equals(item(listing, 0).getPrice()));
        assertEquals("£ 39.99", item(listing, grid(listing).getAdapter().getCount() - 1).getPrice());

        // the filter screen (its button tapped) offers the listing's colours; choosing black narrows it
        assertEquals("Filter", text(listing, R.id.search_result_header_textview_filter));
        AppDriver.tap(listing.getView().findViewById(R.id.search_result_header_textview_filter));
        // The filter screen is started for a result, so its intent comes from the activity's
        // for-result queue and the screen is built from it here.
        Intent filterIntent = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup();
        AppDriver.tap(colour(filter.get(), "Black"));
        // the listing reloads in the background, and Done is on again once it has
        waitFor(() -> ProductManager.getSearchResult().getProductCount() == 2
                && filter.get().findViewById(R.id.search_result_filter_layout_done).isEnabled());
        assertEquals("Done", ((TextView) filter.get().findViewById(R.id.search_result_filter_layout_done)).getText().toString());
        AppDriver.tap(filter.get().findViewById(R.id.search_result_filter_layout_done));
        // Done leaves this result code on the filter screen for the listing to receive.
        assertEquals(8, shadowOf(filter.get()).getResultCode());
    }

    // ---- the rule it rests on: scrolling to the end of the loaded products loads the next page

    // ---- launcher shortcuts: leaving the main screen after browsing a product sets them

    @Test
    public void leavingAfterBrowsingAProductSetsTheLaunchersShortcuts() {
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=men");
        // Only laid-out cells exist as children that can be clicked.
        waitFor(() -> grid(listing).getChildCount() > 0);
        grid(listing).getChildAt(0).performClick();
        // The product page is delivered to the same MainActivity as a new intent.
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        waitFor(() -> mController.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof com.hm.features.store.view.ProductViewerFragment);

        // Leaving the main screen, here by pausing it, is what sets the dynamic shortcuts.
        mController.pause();
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (android.content.pm.ShortcutInfo shortcut : mContext.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts()) {
            // Each shortcut is recorded as its short label plus its extra_url extra, so both
            // appear in a failure message.
            labels.add(shortcut.getShortLabel() + " " + shortcut.getIntent().getStringExtra("extra_url"));
        }
        // the product that was opened and the department listing it came from
        assertTrue(labels.toString(), labels.containsAll(java.util.List.of("Product hmbridge://viewer10001",
                "Department hmbridge://itemlisting&categories=men")));
        // Resumed so the activity ends the test in its normal state.
        mController.resume();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // the kids' department has more products than one page of the server's
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=kids");
        GridView grid = grid(listing);
        int total = ProductManager.getSearchResult().getProductCount();
        // The kids' listing has to span more than one page, or the scroll below would load
        // nothing.
        assertTrue(total > ProductManager.PAGE_SIZE);
        waitFor(() -> grid.getLastVisiblePosition() >= 0);
        // Only the first page is loaded so far: one cell fewer than PAGE_SIZE.
        assertEquals(ProductManager.PAGE_SIZE - 1, grid.getAdapter().getCount());
        // The end of the grid isn't visible yet, so the next page hasn't been asked for.
        assertTrue(grid.getLastVisiblePosition() < ProductManager.PAGE_SIZE - 2);

        // the grid reports the scroll to the listing's scroll listener, which asks for the rest
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // The next page's load fills the adapter up to the full total.
        waitFor(() -> grid.getAdapter().getCount() == total);
        java.util.Set<String> articles = new java.util.HashSet<>();
        for (int i = 0; i < total; i++) {
            articles.add(item(listing, i).getArticleCode());
        }
        // All article codes differ, so the second page added new products rather than repeating
        // the first.
        assertEquals(total, articles.size());

        // the last kids item (of the second page) opens its product page, which loads it
        grid.setSelection(total - 1);
        // Waits until the last item is laid out, since only laid-out cells can be clicked.
        waitFor(() -> grid.getLastVisiblePosition() == total - 1);
        assertEquals("10009-k", item(listing, total - 1).getArticleCode());
        // The child index is the adapter position minus the first visible position; for example,
        // position 24 with 18 first visible is child 6.
        grid.getChildAt(total - 1 - grid.getFirstVisiblePosition()).performClick();
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        // The product page is ready once its add-to-bag button shows and the product's name
        // appears anywhere in the window.
        waitFor(() -> {
            View addToBag = mController.get().findViewById(R.id.store_viewer_imageview_shop);
            return addToBag != null && addToBag.isShown() && AppDriver.texts(mController.get().getWindow().getDecorView())
                    .contains("Sweat Shorts - Aqua");
        });
    }

    @Test
    public void aTapOnTheNextPagesSpinnerDoesNothing() {
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=kids");
        GridView grid = grid(listing);
        ProductListingAdapter adapter = (ProductListingAdapter) grid.getAdapter();

        // while the next page loads, the grid's last cell is a spinner that no product was bound to
        adapter.setFooterProgressVisible(true);
        shadowOf((android.app.Application) mContext).clearNextStartedActivities();
        // A fresh view for the last position is clicked; no activity may be started by it.
        adapter.getView(adapter.getCount() - 1, null, grid).performClick();
        assertNull(shadowOf((android.app.Application) mContext).getNextStartedActivity());
    }

    private static ColorFilterView colour(Activity filter, String name) {
        // The colours sit in two columns, and each cell's text view holds the colour's name.
        for (int col : new int[]{R.id.search_result_filter_layout_colors_col1, R.id.search_result_filter_layout_colors_col2}) {
            ViewGroup colours = (ViewGroup) filter.findViewById(col);
            for (int i = 0; i < colours.getChildCount(); i++) {
                TextView text = (TextView) colours.getChildAt(i).findViewById(R.id.search_result_filter_color_textview);
                if (name.equals(text.getText().toString())) {
                    return (ColorFilterView) colours.getChildAt(i);
                }
            }
        }
        // A missing colour fails the test with its name rather than returning null.
        throw new AssertionError("no colour " + name);
    }

    private static String text(ProductListingFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    // ---- the rule it rests on: the filter and refine screens' answers reach the listing and reload it

    @Test
    public void theRefineAndFilterScreensAnswerTheListing() {
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=men");

        // refine to men's jeans: the listing reloads with the jeans, the refine button names them
        listing.getView().findViewById(R.id.search_result_header_textview_refine).performClick();
        // runForResult, from StoreScreens, is given the steps to run on the refine screen that the
        // click started.
        runForResult(RefinementActivity.class, refine -> {
            ListView categories = (ListView) refine.findViewById(R.id.search_result_refine_listview);
            for (String name : new String[]{"Men", "Jeans"}) {
                // Repopulated before each name, so the second name is looked for among the rows
                // shown after the first choice.
                shadowOf(categories).populateItems();
                for (int i = 0; i < categories.getCount(); i++) {
                    // The first matching row is clicked, and the search for that name stops there.
                    if (name.equals(((RefinementCategory) categories.getItemAtPosition(i)).getName())) {
                        shadowOf(categories).performItemClick(i);
                        break;
                    }
                }
            }
        });
        // Refined to jeans, the grid holds two products with Slim Jeans first.
        waitFor(() -> grid(listing).getAdapter().getCount() == 2 && "Slim Jeans".equals(item(listing, 0).getName()));
        assertEquals("Jeans", text(listing, R.id.search_result_header_textview_refine));

        // black: the listing reloads with the black jeans and names the filter
        listing.getView().findViewById(R.id.search_result_header_textview_filter).performClick();
        runForResult(FilterActivity.class, filter -> {
            colour(filter, "Black").performClick();
            // The filter screen's background reload, one black product, has to finish before Done
            // is tapped.
            waitFor(() -> ProductManager.getSearchResult().getProductCount() == 1);
            filter.findViewById(R.id.search_result_filter_layout_done).performClick();
        });
        waitFor(() -> grid(listing).getAdapter().getCount() == 1);
        assertEquals("Slim Jeans", item(listing, 0).getName());
        // The active-filters bar shows and names the chosen colour.
        assertEquals(View.VISIBLE, listing.getView().findViewById(R.id.search_result_active_filters_layout_root).getVisibility());
        assertTrue(text(listing, R.id.search_result_active_filters_textview_filters).contains("Black"));

        // the answer was the listing's: the department page opened next loads its own products
        Router.gotoLink("hmbridge://department/men", mContext);
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        waitFor(() -> ProductManager.getSearchResult().getPagination() != null
                && ProductManager.getSearchResult().getProductCount() == 11);
    }
}
