/*
 * Opens department pages from router links and the navigation drawer against the shop server. It
 * checks each page's categories and products, the filter and category screens' answers, and a
 * department without products. setUp loads the navigation and the directory and clears
 * ProductManager's shared search result. follow() builds one MainActivity, or reuses it, from the
 * intent started last, and waits for a resumed DepartmentFragment and a new search result with
 * pagination in place of the one before. Lists are measured and laid out by hand at a fixed size,
 * so their rows exist as children that can be found by text and clicked.
 */
package com.hm.features.store.productlisting.cms.departments;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.DirectoryUtil;
import com.hm.app.MainActivity;
import com.hm.features.store.StoreScreens;
import com.hm.features.store.productlisting.cms.productlistcomponent.noproducts.NoHitsErrorView;
import com.hm.features.store.productlisting.filter.FilterActivity;
import com.hm.features.store.productlisting.filter.categoryfilter.CategoryFilterActivity;
import com.hm.features.store.products.ProductManager;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.Router;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Department pages as the app opens them from the menu's router links, against the stand-in shop
 * server: the department's categories, the way into one of them, and a department without
 * products.
 */
public class DepartmentJobTest extends StoreScreens {

    @Before
    public void setUp() {
        // The navigation fills the drawer's departments; its callback is left empty.
        NavigationParser.updateNavigation(mContext, response -> { });
        boolean[] loaded = new boolean[1];
        DirectoryUtil.loadDirectory(mContext, () -> loaded[0] = true);
        // No page is opened until the directory callback has run.
        waitFor(() -> loaded[0]);
        // Cleared so that the first follow() starts from no result at all.
        ProductManager.setSearchResult(null);
    }

    private DepartmentFragment current() {
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DepartmentFragment && f.isResumed()) {
                return (DepartmentFragment) f;
            }
        }
        return null;
    }

    private static RecyclerView list(DepartmentFragment f) {
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.departments_recyclerview);
        // Measured 720 wide and at most 20000 high, then laid out, so the recycler view binds its
        // rows as children that row() and texts can reach; rows beyond that height aren't laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    private DepartmentFragment open(String link) {
        Router.gotoLink(link, mContext);
        return follow();
    }

    /** Opens the screen that the app started last, and waits for its products. */
    private DepartmentFragment follow() {
        // the new page's own products: the search result that it makes, with a page of products
        Object before = ProductManager.getSearchResult();
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        // The first page builds the activity; later pages reach the same activity as new intents.
        if (mController == null) {
            mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        } else {
            mController.newIntent(intent);
        }
        DepartmentFragment[] page = new DepartmentFragment[1];
        // Waits for a resumed department fragment with a view and a new, non-null result that has
        // pagination.
        waitFor(() -> (page[0] = current()) != null && page[0].getView() != null && ProductManager.getSearchResult() != before
                && ProductManager.getSearchResult() != null && ProductManager.getSearchResult().getPagination() != null);
        return page[0];
    }

    /** The row of the list whose text is the given one. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when any text in its view tree equals the given one; the first such
            // row is taken.
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the texts the list did have.
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    // ---- the job: the drawer lists the departments; one lists its categories; choosing one opens its products

    @Test
    public void theDrawerListsTheDepartmentsAndOneOpensItsCategoriesAndProducts() {
        open("hmbridge://department/kids");
        ((DrawerLayout) mController.get().findViewById(R.id.main_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Runs the drawer's queued work so its rows exist before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView drawer = (ListView) mController.get().findViewById(R.id.main_navigation_drawer);
        List<String> departments = AppDriver.texts(drawer);
        assertTrue(departments.toString(), departments.containsAll(Arrays.asList("Ladies", "Men", "Kids")));

        // the drawer's Men row opens the men's department: its categories in their groups, its products
        View menRow = row(drawer, "Men");
        // The child index stands in for the adapter position, which holds while the drawer shows
        // its first row at the top.
        drawer.performItemClick(menRow, drawer.indexOfChild(menRow), 0);
        DepartmentFragment men = follow();
        List<String> rows = AppDriver.texts(list(men));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("T-shirts", "Jeans", "Jumpers", "Shoes", "Accessories")));
        // The men's result holds eleven products, as in the listing test.
        assertEquals(11, ProductManager.getSearchResult().getProductCount());

        // the Jeans row lists the jeans
        row(list(men), "Jeans").performClick();
        DepartmentFragment jeans = follow();
        // The jeans page's result holds two products.
        waitFor(() -> ProductManager.getSearchResult().getProductCount() == 2);
        assertNotNull(jeans.getView());
    }

    /** Clicks the row of the screen's list that shows the text. */
    private static void choose(Activity screen, int list, String text) {
        View root = screen.getWindow().getDecorView();
        // The whole window is measured and laid out 720 wide, so the list's rows exist before one
        // is looked up.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        row((ViewGroup) screen.findViewById(list), text).performClick();
    }

    // ---- the rules it rests on: the filter and refine screens answer the page; a refine that
    // matches nothing together with the filter is tried again without the filter

    @Test
    public void theFilterAndRefineScreensAnswerThePage() {
        DepartmentFragment men = open("hmbridge://department/men");

        // The filter button sits in the list's header row, so it is looked up inside the list.
        list(men).findViewById(R.id.search_result_header_textview_filter).performClick();
        runForResult(FilterActivity.class, filter -> {
            for (int column : new int[]{R.id.search_result_filter_layout_colors_col1, R.id.search_result_filter_layout_colors_col2}) {
                ViewGroup colours = (ViewGroup) filter.findViewById(column);
                for (int i = 0; i < colours.getChildCount(); i++) {
                    // Every colour cell showing Black is clicked, in both columns.
                    if (AppDriver.texts(colours.getChildAt(i)).contains("Black")) {
                        colours.getChildAt(i).performClick();
                    }
                }
            }
            // Two black products in the men's department must have loaded before Done is tapped.
            waitFor(() -> ProductManager.getSearchResult().getProductCount() == 2);
            filter.findViewById(R.id.search_result_filter_layout_done).performClick();
        });
        waitFor(() -> AppDriver.texts(list(men)).contains("Slim Jeans"));
        List<String> rows = AppDriver.texts(list(men));
        // The filtered page shows black jeans and a T-shirt, not the jacket, and its header names
        // the filter.
        assertTrue(rows.toString(), rows.contains("Filtered by: Black") && rows.contains("Cotton T-shirt") && !rows.contains("Denim Jacket"));

        // no black shoes: the page asks again without the colour and shows the shoes
        list(men).findViewById(R.id.search_result_header_textview_refine).performClick();
        runForResult(CategoryFilterActivity.class, refine -> {
            choose(refine, R.id.category_list, "Shoes");
            // laid out again as the screen shows: its Done button takes the finger
            refine.getWindow().getDecorView().requestLayout();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AppDriver.tap(refine.findViewById(R.id.search_result_filter_layout_done));
        });
        // No shoes are black, so the page asks again without the colour; the shoes show and the
        // filter label is gone.
        waitFor(() -> AppDriver.texts(list(men)).contains("Canvas Sneakers"));
        rows = AppDriver.texts(list(men));
        assertTrue(rows.toString(), !rows.contains("Slim Jeans") && !rows.contains("Filtered by: Black"));
        // Two shoes, counted without the colour.
        assertEquals(2, ProductManager.getSearchResult().getProductCount());
    }

    // ---- the rule it rests on: a department without products says so

    @Test
    public void aDepartmentWithoutProductsShowsTheNoProductsView() {
        DepartmentFragment ladies = open("hmbridge://department/ladies");
        // Found by type anywhere under the list; the result it stands for counts zero products.
        waitFor(() -> AppDriver.find(list(ladies), NoHitsErrorView.class) != null);
        assertEquals(0, ProductManager.getSearchResult().getProductCount());
    }
}
