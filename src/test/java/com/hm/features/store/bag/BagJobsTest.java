/*
 * Exercises the bag against the BagTestApp rule. The rule fills the server's bag through addToBag
 * and opens screens by router link, and the tests read the views of the BagFragment and of the bag
 * product page. adapter unwraps the list's adapter, openItem taps a row through to its product
 * page, and choose works a selector on that page. After each change, a test opens the bag again
 * and checks rows, quantities and totals. The last test feeds XML straight into the bag entry and
 * product info parsers, without any screen.
 */
package com.hm.features.store.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagManager;
import com.hm.text.Texts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the bag lists the server's bag; its product page changes an item's quantity, size and colour; removing one. */
@RunWith(RobolectricTestRunner.class)
public class BagJobsTest {

    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");

    private static BagAdapter adapter(ListView list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the BagAdapter is taken
        // out of it. null means the list has no adapter yet, which lets wait conditions poll
        // before the bag loads.
        return list.getAdapter() == null ? null : (BagAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theBagListsTheServersBagWithItsTotal() {
        // Two black XL and one white S give two rows, the black one with quantity 2.
        mApp.addToBag("10001-b", "10001-XL");
        mApp.addToBag("10001-b", "10001-XL");
        mApp.addToBag("10001-a", "10001-S");
        // a harmless mistake: the last two of the size are already in the bag
        assertEquals(1001, mApp.addToBag("10001-b", "10001-XL").getError().getCode());

        MainActivity activity = mApp.open(R.string.router_link_bag).get();
        BagFragment bag = (BagFragment) BagTestApp.current(activity);
        ListView list = bag.getView().findViewById(R.id.bag_listview_list);
        // The wait is for two rows rather than three, because repeated adds of the same size
        // combine into one row.
        AppDriver.waitFor("the bag's rows", () -> adapter(list) != null && adapter(list).getCount() == 2);

        BagEntry black = adapter(list).getItem(0);
        assertEquals("Cotton T-shirt", black.getName());
        assertEquals("Black", black.getArticleName());
        assertEquals("XL", black.getSizeName());
        assertEquals(2, black.getQuantity());
        // 19.98 is 2 x 9.99, for the black row alone.
        assertEquals("£ 19.98", black.getTotalPrice());
        assertTrue(black.isStockLevelLow());
        assertEquals("S", adapter(list).getItem(1).getSizeName());
        // 2 x 9.99 + 9.99, with the freight fee below the free-shipping limit
        assertEquals("£ 34.92", text(bag.getView(), R.id.bag_textview_total_price_value));
        // Both the label and BagManager count items by summing quantities, not rows: 2 + 1 = 3.
        assertEquals("3", text(bag.getView(), R.id.bag_total_price_textivew_quantity));
        assertEquals(3, BagManager.getNumProductsInBag(activity));
    }

    @Test
    public void theProductPageChangesTheQuantityAndRemovingEmptiesTheBag() {
        mApp.addToBag("10001-b", "10001-XL");
        mApp.addToBag("10001-a", "10001-S");
        ActivityController<MainActivity> controller = mApp.open(R.string.router_link_bag);
        MainActivity activity = controller.get();
        BagFragment bag = (BagFragment) BagTestApp.current(activity);
        ListView list = bag.getView().findViewById(R.id.bag_listview_list);
        AppDriver.waitFor("the bag's rows", () -> adapter(list) != null && adapter(list).getCount() == 2);

        // a tap on the black XL row opens the bag's product page (router link bag_pdp)
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // getView builds the row view straight from the adapter, and clicking it is what starts
        // the product page.
        adapter(list).getView(0, null, list).performClick();
        Intent pdp = shadowOf(activity.getApplication()).getNextStartedActivity();
        controller.newIntent(pdp);
        BagProductViewerFragment viewer = (BagProductViewerFragment) BagTestApp.current(activity);
        TextView quantity = viewer.getView().findViewById(R.id.bag_viewer_textview_selected_quantity);
        // Quantity 1 here means the page has loaded the black XL row's details.
        AppDriver.waitFor("the item's details", () -> "1".equals(quantity.getText().toString()));

        // the quantity button opens its selector; its plus adds one
        AppDriver.tap(viewer.getView().findViewById(R.id.bag_viewer_viewgroup_quantity));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the selector's show animation
        View plus = viewer.getView().findViewById(R.id.bag_viewer_layout_quantity_plus);
        AppDriver.tap(plus);
        AppDriver.waitFor("the new quantity", () -> "2".equals(quantity.getText().toString()));
        // updateBag refreshes the bag count, which becomes 2 + 1 = 3.
        BagUtils.updateBag(activity);
        assertEquals(3, BagManager.getNumProductsInBag(activity));
        // a harmless mistake: both items of the size are in the bag now; the server isn't asked
        AppDriver.tap(plus);
        // There is no server call to wait for, so idling is enough before checking that the count
        // stayed at 3.
        BagTestApp.idle();
        BagUtils.updateBag(activity);
        assertEquals(3, BagManager.getNumProductsInBag(activity));

        // the bag again: a long press and "delete" removes the white S; the total follows
        MainActivity again = mApp.open(R.string.router_link_bag).get();
        BagFragment bag2 = (BagFragment) BagTestApp.current(again);
        ListView list2 = bag2.getView().findViewById(R.id.bag_listview_list);
        AppDriver.waitFor("the bag again", () -> adapter(list2) != null && adapter(list2).getCount() == 2);
        // The bag is loaded fresh, so the quantity 2 read here is the one the bag kept from the
        // product page.
        assertEquals(2, adapter(list2).getItem(0).getQuantity());
        View white = adapter(list2).getView(1, null, list2);
        white.performLongClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        AppDriver.waitFor("the removal", () -> adapter(list2).getCount() == 1);
        // 24.93 is the black XL's 19.98 plus the 4.95 freight, now that the white S's 9.99 is
        // gone.
        assertEquals("£ 24.93", text(bag2.getView(), R.id.bag_textview_total_price_value));

        // removing the last one shows the empty bag
        adapter(list2).getView(0, null, list2).performLongClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        AppDriver.waitFor("the empty bag", () -> adapter(list2).getCount() == 0);
        // An empty bag shows its own layout rather than only an empty list.
        assertEquals(View.VISIBLE, bag2.getView().findViewById(R.id.bag_empty_layout_root).getVisibility());
    }

    /** Opens the bag, taps the row and waits for the bag's product page (router link bag_pdp) to show the item. */
    private BagProductViewerFragment openItem(ActivityController<MainActivity> controller, int row) {
        MainActivity activity = controller.get();
        ListView list = ((BagFragment) BagTestApp.current(activity)).getView().findViewById(R.id.bag_listview_list);
        // Waits for more rows than the index, so the row exists before it is tapped.
        AppDriver.waitFor("the bag's rows", () -> adapter(list) != null && adapter(list).getCount() > row);
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        adapter(list).getView(row, null, list).performClick();
        controller.newIntent(shadowOf(activity.getApplication()).getNextStartedActivity());
        BagProductViewerFragment viewer = (BagProductViewerFragment) BagTestApp.current(activity);
        TextView quantity = viewer.getView().findViewById(R.id.bag_viewer_textview_selected_quantity);
        // Any quantity text means the page has its details; the actual value depends on the row.
        AppDriver.waitFor("the item's details", () -> quantity.getText().length() > 0);
        return viewer;
    }

    /** Opens the selector behind the button and taps its option at the index, as a finger does. */
    private static void choose(View page, int button, int options, int index) {
        // The button opens the selector, and its options can be tapped only after the show
        // animation has run on the idled looper.
        page.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the selector's show animation
        AppDriver.tap(((ViewGroup) page.findViewById(options)).getChildAt(index));
    }

    private static BagEntry entry(BagProductViewerFragment viewer) {
        // The product page's product is a BagProduct here, and its bag entry carries the codes
        // that the tests compare.
        return ((BagProduct) viewer.getProduct()).getBagEntry();
    }

    @Test
    public void theProductPageChangesTheSizeAndTheColour() {
        mApp.addToBag("10001-a", "10001-S");
        mApp.addToBag("10001-a", "10001-S");
        ActivityController<MainActivity> controller = mApp.open(R.string.router_link_bag);
        BagProductViewerFragment viewer = openItem(controller, 0);
        View page = viewer.getView();
        TextView size = page.findViewById(R.id.abstract_viewer_textview_selected_size);
        // The white row starts in size S.
        assertEquals("S", size.getText().toString());

        // white S -> white XL (the fifth size), then black (the second colour) in XL
        choose(page, R.id.abstract_viewer_viewgroup_size, R.id.abstract_viewer_layout_size_selector_bubble_content, 4);
        AppDriver.waitFor("the new size", () -> "XL".equals(size.getText().toString()));
        // The size change must reach the bag entry, not just the label.
        assertEquals("10001-XL", entry(viewer).getStockSizeCode());
        choose(page, R.id.abstract_viewer_layout_select_article, R.id.abstract_viewer_layout_article_selector_bubble_content, 1);
        // The colour change is checked on the entry's activity article number, which must become
        // the black article's code.
        AppDriver.waitFor("the new colour", () -> "10001-b".equals(entry(viewer).getActivityArticleNumber()));

        // the bag again: one row, black XL, both items
        MainActivity again = mApp.open(R.string.router_link_bag).get();
        BagFragment bag = (BagFragment) BagTestApp.current(again);
        ListView list = bag.getView().findViewById(R.id.bag_listview_list);
        // Both white S items became black XL, so the bag now holds one row.
        AppDriver.waitFor("the bag again", () -> adapter(list) != null && adapter(list).getCount() == 1);
        BagEntry row = adapter(list).getItem(0);
        assertEquals("Black", row.getArticleName());
        assertEquals("XL", row.getSizeName());
        assertEquals(2, row.getQuantity());
        // This is the same total as two black XL alone: 2 x 9.99 + 4.95 = 24.93.
        assertEquals("£ 24.93", text(bag.getView(), R.id.bag_textview_total_price_value));
    }

    @Test
    public void aSizeBeyondTheStockIsUndoneAndASizeAlreadyInTheBagCombines() {
        mApp.addToBag("10001-b", "10001-M");
        mApp.addToBag("10001-b", "10001-M");
        mApp.addToBag("10001-b", "10001-M");
        mApp.addToBag("10001-a", "10001-S");
        mApp.addToBag("10001-a", "10001-XL");
        // black M x3 -> XL, of which two are left: the server refuses, the page shows why and keeps M
        BagProductViewerFragment viewer = openItem(mApp.open(R.string.router_link_bag), 0);
        View page = viewer.getView();
        TextView toast = page.findViewById(R.id.abstract_viewer_textview_toast_text);
        // Index 4 is XL, as in the previous test.
        choose(page, R.id.abstract_viewer_viewgroup_size, R.id.abstract_viewer_layout_size_selector_bubble_content, 4);
        AppDriver.waitFor("the refusal", () -> toast.getText().length() > 0);
        // codes below 2000 are not shown as the server words them
        assertEquals(Texts.get(mApp.context, "general.something.wrong"), toast.getText().toString());
        // The page loads the item again after the refusal, and once it has, it must still show M.
        AppDriver.waitFor("the item again", () -> viewer.getProduct().hasAdditionalInfo());
        assertEquals("M", ((TextView) page.findViewById(R.id.abstract_viewer_textview_selected_size)).getText().toString());
        assertEquals("10001-M", entry(viewer).getStockSizeCode());

        // white S -> XL, which the bag holds already: the rows combine and the page closes
        ActivityController<MainActivity> controller = mApp.open(R.string.router_link_bag);
        MainActivity activity = controller.get();
        // Row 1 is the white S, which was added after the three black M.
        BagProductViewerFragment white = openItem(controller, 1);
        choose(white.getView(), R.id.abstract_viewer_viewgroup_size, R.id.abstract_viewer_layout_size_selector_bubble_content, 4);
        // The page closes by itself after combining, so the wait is for the bag to become the
        // current screen again.
        AppDriver.waitFor("the bag", () -> BagTestApp.current(activity) instanceof BagFragment);
        BagFragment bag = (BagFragment) BagTestApp.current(activity);
        ListView list = bag.getView().findViewById(R.id.bag_listview_list);
        AppDriver.waitFor("the combined rows", () -> adapter(list) != null && adapter(list).getCount() == 2);
        assertEquals("M", adapter(list).getItem(0).getSizeName());
        // The three black M are unchanged after the refused change.
        assertEquals(3, adapter(list).getItem(0).getQuantity());
        assertEquals("XL", adapter(list).getItem(1).getSizeName());
        // White S 1 plus white XL 1 give a single XL row of 2.
        assertEquals(2, adapter(list).getItem(1).getQuantity());
    }

    @Test
    public void anItemWithColoursButNoSizesIsReadWithNoSizeChosen() throws Exception {
        // Both documents are parsed with a namespace-aware SAX parser, and each parser object is
        // the handler that collects what it reads.
        javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        com.hm.features.store.bag.data.BagEntryParser bag = new com.hm.features.store.bag.data.BagEntryParser(mApp.context);
        factory.newSAXParser().parse(new java.io.ByteArrayInputStream(("<shoppingBag><rows><row><productCode>10001</productCode>"
                + "<articleCode>10001-a</articleCode><activityArticleNumber>10001-a</activityArticleNumber>"
                + "<stockSizeCode>10001-S</stockSizeCode><quantity>1</quantity></row></rows></shoppingBag>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)), bag);
        // The first entry read becomes the product that the info parser fills in.
        BagProduct white = new BagProduct(bag.getBagEntries().get(0));
        BagProductInfoParser info = new BagProductInfoParser(mApp.context, white);
        // The item lists two alternative articles and no size element at all.
        factory.newSAXParser().parse(new java.io.ByteArrayInputStream(("<shoppingBagItem><quantity>1</quantity>"
                + "<article><code>10001-a</code></article>"
                + "<alternativeArticle><code>10001-a</code><description>White</description><availability>AVAILABLE_FOR_PURCHASE</availability></alternativeArticle>"
                + "<alternativeArticle><code>10001-b</code><description>Black</description><availability>AVAILABLE_FOR_PURCHASE</availability></alternativeArticle>"
                + "</shoppingBagItem>").getBytes(java.nio.charset.StandardCharsets.UTF_8)), info);

        // the colours are read; no size is chosen, as the answer names none
        assertTrue(white.hasAdditionalInfo());
        assertEquals(2, white.getArticles().length);
        // getSize is null even though the bag row named the stock size code 10001-S.
        assertNull(white.getSize());
    }
}
