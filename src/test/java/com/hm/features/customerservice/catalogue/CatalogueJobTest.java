/*
 * Drives the catalogue quick-order screen against the server that BagTestApp runs; setUp opens the
 * screen by router link before each test. find types an article number into the input and taps
 * Find. The screen then looks the number up and either starts a product viewer screen or shows a
 * message. The first test follows a hit through the product page to adding a size to the bag, and
 * the second checks the two failure messages.
 */
package com.hm.features.customerservice.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.AppDriver;

import com.hm.R;
import com.hm.app.HMWebViewFragment;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the catalogue's quick order finds a printed catalogue's article number. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobTest {

    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    /**
     * The opened screen and its fragment's view, both set in setUp.
     */
    private MainActivity mActivity;
    private View mPage;

    @Before
    public void setUp() {
        mActivity = mApp.open(R.string.router_link_catalogue).get();
        mPage = BagTestApp.current(mActivity).getView();
    }

    /**
     * The text is set before the tap, so the screen reads the new number when Find is pressed.
     */
    private void find(String articleNumber) {
        ((EditText) mPage.findViewById(R.id.order_from_catalogue_edittext_article_nr_input)).setText(articleNumber);
        AppDriver.tap(mPage.findViewById(R.id.order_from_catalogue_layout_find));
    }

    @Test
    public void anArticleNumberOpensItsProduct() {
        // the catalogue section's link to order a printed catalogue
        View order = mPage.findViewById(R.id.order_from_catalogue_layout_order_catalogue);
        AppDriver.waitFor("the catalogue section", () -> order.getVisibility() == View.VISIBLE);
        // tapped, it opens its web page
        AppDriver.tap(order);
        // The order link starts a screen whose fragment extra is HMWebViewFragment, as recorded by
        // the activity's shadow.
        assertEquals(HMWebViewFragment.class, Shadows.shadowOf(mActivity).getNextStartedActivity().getSerializableExtra(MainActivity.EXTRA_FRAGMENT));

        // product 10001, its second colour
        Shadows.shadowOf(mActivity).clearNextStartedActivities();
        // The look-up is asynchronous, so the started intent is polled for below.
        find("100012");
        // A one-slot array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] viewer = {null};
        AppDriver.waitFor("the product", () -> (viewer[0] = Shadows.shadowOf(mActivity).getNextStartedActivity()) != null);
        assertEquals(ProductViewerFragment.class, viewer[0].getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        // The found product travels as a Parcelable extra under the product viewer's key.
        Product product = viewer[0].getParcelableExtra("com.hm.features.store.view.productvieweractivity.extra_single_product");
        assertEquals("10001", product.getProductCode());
        assertEquals("Cotton T-shirt", product.getName());
        // Screens opened from here carry the origin extra QO.
        assertEquals("QO", viewer[0].getStringExtra("extra_web_shop_origin"));
        // the product page opens on that product
        MainActivity page = Robolectric.buildActivity(MainActivity.class, viewer[0]).setup().get();
        // The page counts as ready once its fragment is a ProductViewerFragment, its view exists
        // and the details button is enabled.
        AppDriver.waitFor("the product page", () -> BagTestApp.current(page) instanceof ProductViewerFragment
                && BagTestApp.current(page).getView() != null && page.findViewById(R.id.details_show_button_image).isEnabled());
        assertTrue(((TextView) page.findViewById(R.id.abstract_viewer_textview_description)).getText().toString().startsWith("Cotton T-shirt"));

        // a size added there: the confirmation over the page says so in words, its buttons too
        View pdp = BagTestApp.current(page).getView();
        // Tapping the shop icon opens the size selector; child 1 of its bubble content is the size
        // that gets tapped.
        pdp.findViewById(R.id.store_viewer_imageview_shop).performClick();
        View size = ((ViewGroup) pdp.findViewById(R.id.abstract_viewer_layout_size_selector_bubble_content)).getChildAt(1);
        AppDriver.waitFor("the sizes", size::isShown);
        AppDriver.tap(size);
        AppDriver.waitFor("the confirmation", () -> pdp.findViewById(R.id.store_viewer_layout_add_to_bag_confirmation).isShown());
        List<String> words = new ArrayList<>();
        // Reads the confirmation text and its three buttons in order, so one assertion compares
        // all four against the expected words.
        for (int id : new int[] {R.id.store_viewer_textview_add_to_bag_confirmation_text, R.id.store_viewer_button_add_to_bag_confirmation_view_bag,
                R.id.store_viewer_button_add_to_bag_confirmation_find_another, R.id.store_viewer_button_add_to_bag_confirmation_ok}) {
            words.add(((TextView) pdp.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("Added to your bag", "View bag", "Find another", "OK"), words);
    }

    @Test
    public void aWrongOrUnknownNumberIsToldAndTheSearchCanBeRepeated() {
        View find = mPage.findViewById(R.id.order_from_catalogue_layout_find);
        // five digits: the input is refused before any look-up
        find("10001");
        TextView badInput = mPage.findViewById(R.id.order_from_catalogue_textview_bad_input);
        AppDriver.waitFor("the message", () -> badInput.getHeight() > 0);
        // The 6-or-10-digit rule fails before any look-up, and Find stays clickable for a
        // corrected number.
        assertEquals("An article number has 6 or 10 digits.", badInput.getText().toString());
        assertTrue(find.isClickable());

        // a number that no product has: "not found", and the button takes a new number
        find("999991");
        View notFound = mPage.findViewById(R.id.order_from_catalogue_textview_error);
        // the message is opened to its text's height
        AppDriver.waitFor("the answer", () -> notFound.getHeight() > 0 && find.isClickable());
        assertEquals("No product has this article number.", ((TextView) notFound).getText().toString());
        // No product screen was started for the unknown number.
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
    }
}
