/*
 * Opens the My Style feed in MainActivity under BagTestApp and follows one user path across it:
 * the full feed, the feeds filtered by the department spinner, a look's style-with overlay, and a
 * product page that adds a size to the bag. Screens opened by a tap that starts an activity are
 * reached by handing the next started intent to the same MainActivity through follow. RecyclerView
 * rows are read only after row has scrolled them into view. The waits poll adapter sizes because
 * each department loads later and installs a new adapter on the feed.
 */
package com.hm.features.myfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.productlisting.SwatchView;
import com.hm.features.store.view.ProductViewerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 4: the My Style feed by department, a look's style-with overlay, one of its products into the bag. */
@RunWith(RobolectricTestRunner.class)
public class MyStyleJobTest {

    /**
     * Sets up the app for the en_gb market for each test; the tests take the app context from it.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // Each test starts on the feed with the window visible, so clicks and isShown checks act
        // on a laid-out screen.
        mController = mApp.open(R.string.router_link_mystyle).visible();
    }

    private Fragment current() {
        return BagTestApp.current(mController.get());
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled and the looper idled first.
        list.scrollToPosition(position);
        BagTestApp.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment follow() {
        // The next started activity is delivered to the existing MainActivity as a new intent, and
        // the fragment it then shows is returned.
        mController.newIntent(shadowOf((Application) mApp.context).getNextStartedActivity());
        BagTestApp.idle();
        return current();
    }

    @Test
    public void theFeedIsFilteredByDepartmentAndALooksStyleWithProductGoesToTheBag() {
        RecyclerView feed = current().getView().findViewById(R.id.my_style_feed_list);
        // the welcome message, then each product in stock (the men's and the kids')
        AppDriver.waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 10);
        MyStyleAdapter adapter = (MyStyleAdapter) feed.getAdapter();
        assertEquals("ARTICLE", adapter.getItems().get(1).getFeedItemType());
        assertEquals("LOOK", adapter.getItems().get(2).getFeedItemType());
        assertEquals("USERGENERATEDCONTENT", adapter.getItems().get(3).getFeedItemType());

        // the ladies' department has nothing yet: only the welcome message
        Spinner departments = current().getView().findViewById(R.id.mystyle_department_spinner);
        departments.setSelection(1);
        // The identity check waits for the adapter that the ladies' load installs, not the
        // previous list.
        AppDriver.waitFor("the ladies' feed", () -> feed.getAdapter() != adapter && feed.getAdapter().getItemCount() == 1);
        departments.setSelection(2);
        // Seven rows for the men's department; position 2 of this list is the look read next.
        AppDriver.waitFor("the men's feed", () -> feed.getAdapter().getItemCount() == 7);

        // the look of the jeans: what goes with them
        MyStyleItemModel look = ((MyStyleAdapter) feed.getAdapter()).getItems().get(2);
        assertEquals("Slim Jeans", look.getMainArticle().getName());
        // The look's image opens the overlay fragment in place, so it is awaited as the current
        // fragment instead of through follow.
        row(feed, 2).findViewById(R.id.my_style_single_look_image).performClick();
        AppDriver.waitFor("the style-with overlay", () -> current() instanceof MyStyleStyleWithOverlayFragment);
        RecyclerView styleWith = current().getView().findViewById(R.id.mystyle_overlay_list);
        AppDriver.waitFor("its products", () -> styleWith.getAdapter().getItemCount() == 2);
        // the bar over them shows its arrow
        assertNotNull(((ImageView) current().getView().findViewById(R.id.mystyle_stylewith_arrow)).getDrawable());

        // the T-shirt that goes with them, into the bag from its page
        row(styleWith, 0).performClick();
        // A style-with row starts an activity intent, so follow is needed to reach the product
        // page.
        Fragment pdp = follow();
        assertTrue(pdp instanceof ProductViewerFragment);
        View addToBag = pdp.getView().findViewById(R.id.store_viewer_imageview_shop);
        // its details button comes on once the product's info, with its sizes, has come
        AppDriver.waitFor("the product", () -> addToBag.isShown() && pdp.getView().findViewById(R.id.details_show_button_image).isEnabled());
        // Read just before the tap, so the wait below asks for exactly one more product in the
        // bag.
        int before = BagManager.getNumProductsInBag(mApp.context);
        addToBag.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the size selector's show animation
        ViewGroup sizes = pdp.getView().findViewById(R.id.abstract_viewer_layout_size_selector_bubble_content);
        AppDriver.tap(sizes.getChildAt(1));
        AppDriver.waitFor("the bag", () -> BagManager.getNumProductsInBag(mApp.context) == before + 1);
    }

    @Test
    public void eachSwatchOfAFeedItemShowsItsOwnColour() {
        RecyclerView feed = current().getView().findViewById(R.id.my_style_feed_list);
        AppDriver.waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter all = feed.getAdapter();
        ((Spinner) current().getView().findViewById(R.id.mystyle_department_spinner)).setSelection(3);
        // Kids' department at spinner position 3: four rows, with the leggings at position 1.
        AppDriver.waitFor("the kids' feed", () -> feed.getAdapter() != all && feed.getAdapter().getItemCount() == 4);

        // the leggings: the first four of their twelve colours, then the sign of more
        View leggings = row(feed, 1);
        List<SwatchView> swatches = AppDriver.all(leggings, SwatchView.class);
        String[] colours = {"#F4D03F", "#4CAF50", "#A8E6CF", "#808000"};
        for (int i = 0; i < colours.length; i++) {
            // PorterDuffColorFilter compares by colour and mode, so each swatch must be tinted
            // SRC_IN in exactly its own colour, in view order.
            assertEquals(new PorterDuffColorFilter(Color.parseColor(colours[i]), PorterDuff.Mode.SRC_IN),
                    swatches.get(i).getDrawable().getColorFilter());
        }
        ImageView more = leggings.findViewById(R.id.mystyle_plus_sign);
        // Twelve colours but only four swatches, so the plus sign must be both visible and drawn.
        assertTrue(more.isShown() && more.getDrawable() != null);
    }
}
