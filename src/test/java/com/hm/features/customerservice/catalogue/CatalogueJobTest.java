package com.hm.features.customerservice.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 6: the catalogue's quick order finds a printed catalogue's article number. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobTest {

    private BagTestApp mApp;
    private MainActivity mActivity;
    private View mPage;

    @Before
    public void setUp() {
        mApp = new BagTestApp("en_gb", "gb", "en");
        mActivity = mApp.open(R.string.router_link_catalogue).get();
        mPage = BagTestApp.current(mActivity).getView();
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    private void find(String articleNumber) {
        ((EditText) mPage.findViewById(R.id.order_from_catalogue_edittext_article_nr_input)).setText(articleNumber);
        mPage.findViewById(R.id.order_from_catalogue_layout_find).performClick();
    }

    @Test
    public void anArticleNumberOpensItsProduct() {
        // the catalogue section's link to order a printed catalogue
        View order = mPage.findViewById(R.id.order_from_catalogue_layout_order_catalogue);
        BagTestApp.waitFor("the catalogue section", () -> order.getVisibility() == View.VISIBLE);

        // product 10001, its third colour
        Shadows.shadowOf(mActivity).clearNextStartedActivities();
        find("100013");
        Intent[] viewer = {null};
        BagTestApp.waitFor("the product", () -> (viewer[0] = Shadows.shadowOf(mActivity).getNextStartedActivity()) != null);
        assertEquals(ProductViewerFragment.class, viewer[0].getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        Product product = viewer[0].getParcelableExtra("com.hm.features.store.view.productvieweractivity.extra_single_product");
        assertEquals("10001", product.getProductCode());
        assertEquals("Cotton T-shirt", product.getName());
        assertEquals("QO", viewer[0].getStringExtra("extra_web_shop_origin"));
    }

    @Test
    public void aWrongOrUnknownNumberIsToldAndTheSearchCanBeRepeated() {
        View find = mPage.findViewById(R.id.order_from_catalogue_layout_find);
        // five digits: the input is refused before any look-up
        find("10001");
        assertNotNull(mPage.findViewById(R.id.order_from_catalogue_textview_bad_input).getAnimation());
        assertTrue(find.isClickable());

        // a number that no product has: "not found", and the button takes a new number
        find("999991");
        View notFound = mPage.findViewById(R.id.order_from_catalogue_textview_error);
        // the message is opened to its text's height
        BagTestApp.waitFor("the answer", () -> notFound.getLayoutParams().height > 0 && find.isClickable());
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
    }
}
