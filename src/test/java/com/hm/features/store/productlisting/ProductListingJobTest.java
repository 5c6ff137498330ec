package com.hm.features.store.productlisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.hm.R;
import com.hm.app.DirectoryUtil;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.filter.ColorFilterView;
import com.hm.features.store.productlisting.filter.FilterActivity;
import com.hm.features.store.productlisting.refine.RefinementActivity;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductManager;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

/**
 * A department's product listing as the app opens it from its router link, against the stand-in
 * shop server: products with names and prices, sorting by price and narrowing by colour.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductListingJobTest {

    private static ShopServer sServer;

    private Context mContext;
    private ActivityController<MainActivity> mController;

    @BeforeClass
    public static void startServer() {
        // the sort spinner resets itself to its title item; as on a device, that must not select again
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        sServer = ShopServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        // the preview backend setting points the app's services at this test's server
        mContext.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + sServer.port()).commit();
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        HMProperties.update(mContext);
        Texts.updateTexts(mContext);
        boolean[] loaded = new boolean[1];
        DirectoryUtil.loadDirectory(mContext, () -> loaded[0] = true); // the department pages' addresses
        waitFor(() -> loaded[0]);
        ProductManager.setSearchResult(null);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(25);
            java.util.concurrent.locks.LockSupport.parkNanos(25_000_000L); // the server answers in real time
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ProductListingFragment openListing(String link) {
        Router.gotoLink(link, mContext);
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        ProductListingFragment[] listing = new ProductListingFragment[1];
        waitFor(() -> (listing[0] = current()) != null && grid(listing[0]).getAdapter() != null
                && grid(listing[0]).getAdapter().getCount() > 0);
        return listing[0];
    }

    private ProductListingFragment current() {
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductListingFragment && f.isResumed()) {
                return (ProductListingFragment) f;
            }
        }
        return null;
    }

    private static GridView grid(ProductListingFragment f) {
        return (GridView) f.getView().findViewById(R.id.product_listing_gridview_grid);
    }

    private static Product item(ProductListingFragment f, int position) {
        return (Product) grid(f).getAdapter().getItem(position);
    }

    // ---- the job: a department's products, sorted by price, narrowed by colour

    @Test
    public void listsTheDepartmentsProductsSortsByPriceAndFiltersByColour() {
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=men");
        assertEquals(11, ProductManager.getSearchResult().getProductCount());
        assertEquals("Cotton T-shirt", item(listing, 0).getName());

        // lowest price first: the red T-shirt on sale
        ((com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.SortOrderSpinner)
                listing.getView().findViewById(R.id.search_result_header_spinner_sort)).setSelection(3);
        waitFor(() -> grid(listing).getAdapter().getCount() > 0 && "£ 7.99".equals(item(listing, 0).getPrice()));
        assertEquals("£ 39.99", item(listing, grid(listing).getAdapter().getCount() - 1).getPrice());

        // the filter screen offers the listing's colours; choosing black narrows it
        listing.getView().findViewById(R.id.search_result_header_textview_filter).performClick();
        Intent filterIntent = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup();
        colour(filter.get(), "Black").performClick();
        waitFor(() -> ProductManager.getSearchResult().getProductCount() == 2);
        filter.get().findViewById(R.id.search_result_filter_layout_done).performClick();
        assertEquals(8, shadowOf(filter.get()).getResultCode());
    }

    // ---- the rule it rests on: scrolling to the end of the loaded products loads the next page

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // the kids' department has more products than one page of the server's
        ProductListingFragment listing = openListing(mContext.getString(R.string.router_link_item_listing) + "&categories=kids");
        GridView grid = grid(listing);
        int total = ProductManager.getSearchResult().getProductCount();
        assertTrue(total > ProductManager.PAGE_SIZE);
        waitFor(() -> grid.getLastVisiblePosition() >= 0);
        assertEquals(ProductManager.PAGE_SIZE - 1, grid.getAdapter().getCount());
        assertTrue(grid.getLastVisiblePosition() < ProductManager.PAGE_SIZE - 2);

        // the grid reports the scroll to the listing's scroll listener, which asks for the rest
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> grid.getAdapter().getCount() == total);
        java.util.Set<String> articles = new java.util.HashSet<>();
        for (int i = 0; i < total; i++) {
            articles.add(item(listing, i).getArticleCode());
        }
        assertEquals(total, articles.size());

        // the last kids item (of the second page) opens its product page, which loads it
        grid.setSelection(total - 1);
        waitFor(() -> grid.getLastVisiblePosition() == total - 1);
        assertEquals("10009-k", item(listing, total - 1).getArticleCode());
        grid.getChildAt(total - 1 - grid.getFirstVisiblePosition()).performClick();
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        waitFor(() -> {
            View addToBag = mController.get().findViewById(R.id.store_viewer_imageview_shop);
            return addToBag != null && addToBag.isShown() && com.hm.features.hmgallery.GalleryTestApp.shows(
                    mController.get().getWindow().getDecorView(), "Sweat Shorts - Aqua");
        });
    }

    private static ColorFilterView colour(Activity filter, String name) {
        for (int col : new int[]{R.id.search_result_filter_layout_colors_col1, R.id.search_result_filter_layout_colors_col2}) {
            ViewGroup colours = (ViewGroup) filter.findViewById(col);
            for (int i = 0; i < colours.getChildCount(); i++) {
                TextView text = (TextView) colours.getChildAt(i).findViewById(R.id.search_result_filter_color_textview);
                if (name.equals(text.getText().toString())) {
                    return (ColorFilterView) colours.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no colour " + name);
    }

    /** The screen started for a result covers the listing while it runs, and answers it when it closes. */
    private <T extends Activity> T runForResult(Class<T> screen, java.util.function.Consumer<T> use) {
        ShadowActivity.IntentForResult request = shadowOf(mController.get()).getNextStartedActivityForResult();
        mController.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, request.intent).setup();
        use.accept(controller.get());
        assertTrue(controller.get().isFinishing());
        shadowOf(mController.get()).receiveResult(request.intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        mController.restart().resume();
        return controller.get();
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
        runForResult(RefinementActivity.class, refine -> {
            ListView categories = (ListView) refine.findViewById(R.id.search_result_refine_listview);
            for (String name : new String[]{"Men", "Jeans"}) {
                shadowOf(categories).populateItems();
                for (int i = 0; i < categories.getCount(); i++) {
                    if (name.equals(((RefinementCategory) categories.getItemAtPosition(i)).getName())) {
                        shadowOf(categories).performItemClick(i);
                        break;
                    }
                }
            }
        });
        waitFor(() -> grid(listing).getAdapter().getCount() == 2 && "Slim Jeans".equals(item(listing, 0).getName()));
        assertEquals("Jeans", text(listing, R.id.search_result_header_textview_refine));

        // black: the listing reloads with the black jeans and names the filter
        listing.getView().findViewById(R.id.search_result_header_textview_filter).performClick();
        runForResult(FilterActivity.class, filter -> {
            colour(filter, "Black").performClick();
            waitFor(() -> ProductManager.getSearchResult().getProductCount() == 1);
            filter.findViewById(R.id.search_result_filter_layout_done).performClick();
        });
        waitFor(() -> grid(listing).getAdapter().getCount() == 1);
        assertEquals("Slim Jeans", item(listing, 0).getName());
        assertEquals(View.VISIBLE, listing.getView().findViewById(R.id.search_result_active_filters_layout_root).getVisibility());
        assertTrue(text(listing, R.id.search_result_active_filters_textview_filters).contains("Black"));

        // the answer was the listing's: the department page opened next loads its own products
        Router.gotoLink("hmbridge://department/men", mContext);
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        waitFor(() -> ProductManager.getSearchResult().getPagination() != null
                && ProductManager.getSearchResult().getProductCount() == 11);
    }
}
