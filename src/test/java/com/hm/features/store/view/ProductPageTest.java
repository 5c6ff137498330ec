/*
 * Runs the product page inside MainActivity under Robolectric's paused looper, so main-thread work
 * runs only when a test idles, settles or waits. Pages are reached through Router links or by
 * tapping strip items. showStartedPage takes the intent the router started, builds MainActivity
 * the first time and sends later intents to it through newIntent, then polls until a new resumed
 * ProductViewerFragment has its product and an enabled details button. Selector helpers open the
 * colour or size bubble, run two seconds of main-looper time so animations finish, and tap a
 * child. mController is shared by the helpers and torn down after each test.
 */
package com.hm.features.store.view;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.databinding.FindInStoreMainLayoutBinding;
import com.hm.features.findinstore.FindInStoreActivity;
import com.hm.features.findinstore.FindInStoreViewModel;
import com.hm.features.store.bag.BagFragment;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.Router;
import com.hm.scom.OkHttpClientFactory;
import com.hm.widget.drawer.ClickableDrawer;
import com.hm.widget.drawer.DrawerItem;
import com.hm.widget.slider.ZoomableSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The product page as the app opens it from a router link or a product strip, in the running
 * MainActivity, against a stand-in shop server of its own: colours and sizes, add to bag,
 * favourites, recommended, related and style-with products, find in store.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProductPageTest {

    // a stand-in server on a free port of its own, the market chosen
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    /**
     * The rule's context is the application, and shadowOf casts it back to read started
     * activities.
     */
    private final Context mContext = mApp.context;
    /**
     * Stays null until the first page or open() creates the activity; tearDown skips it when still
     * null.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // Before each test, a navigation update is started against the rule's server, and its
        // answer is ignored.
        NavigationParser.updateNavigation(mContext, response -> { });
    }

    @After
    public void tearDown() {
        // the screen goes away before its server: its requests in flight are cancelled, as on leaving the app
        if (mController != null) {
            // The lifecycle steps run in order, pause before stop before destroy, before the rule
            // shuts its server.
            mController.pause().stop().destroy();
        }
    }

    // ---- helpers

    /** Follows a router link the way the app does and opens the screen it starts. */
    private ProductViewerFragment openLink(String link) {
        // gotoLink only starts an intent; showStartedPage then turns that intent into the shown
        // page.
        Router.gotoLink(link, mContext);
        return showStartedPage(null);
    }

    /**
     * Shows the product page that the last started intent opens: in the running MainActivity
     * (single top, as the app's links ask) when there is one, and waits until its product has loaded.
     */
    private ProductViewerFragment showStartedPage(ProductViewerFragment previous) {
        // This consumes the started intent, and a missing one fails at the next line with a
        // NullPointerException.
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        if (mController == null) {
            // The first page builds and shows the activity; later ones reuse it through newIntent,
            // so fragments replace each other in one activity.
            mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        } else {
            mController.newIntent(intent);
        }
        // A one-element array lets the lambda keep the page it found for the return.
        final ProductViewerFragment[] page = new ProductViewerFragment[1];
        // (the page shows the product's info, its details button on, once the info has come)
        waitFor(() -> (page[0] = currentPage()) != null && page[0] != previous && page[0].getView() != null
                && page[0].getProduct() != null && page[0].getView().findViewById(R.id.details_show_button_image).isEnabled());
        return page[0];
    }

    private ProductViewerFragment currentPage() {
        // Returns the first resumed ProductViewerFragment, or null while none is resumed.
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductViewerFragment && f.isResumed()) {
                return (ProductViewerFragment) f;
            }
        }
        return null;
    }

    /** Lets the selectors' show and hide animations run to their end. */
    private static void settle() {
        // Under the paused looper, idleFor moves the main clock two seconds ahead and runs
        // everything posted for that span, including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static ViewGroup group(ProductViewerFragment page, int id) {
        return (ViewGroup) page.getView().findViewById(id);
    }

    private static boolean unavailable(View sizeButton) {
        // A size counts as unavailable when its sold-out marker is visible.
        return sizeButton.findViewById(R.id.abstract_viewer_size_button_imageview_unavailable).getVisibility() == View.VISIBLE;
    }

    private static void chooseSize(ProductViewerFragment page, int index) {
        // The size bubble is opened and settled first, so its children exist before the tap by
        // index.
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_size_selector_bubble_content).getChildAt(index));
        settle();
    }

    /** Whether the colour selector, opened and closed again, marks this colour unavailable. */
    private static boolean colourMarked(ProductViewerFragment page, int colour) {
        // Opening and then closing the selector leaves the page as it was, so the next step finds
        // the bubble closed.
        View select = page.getView().findViewById(R.id.abstract_viewer_layout_select_article);
        select.performClick();
        settle();
        boolean marked = group(page, R.id.abstract_viewer_layout_article_selector_bubble_content).getChildAt(colour)
                .findViewById(R.id.abstract_viewer_article_button_imageview_unavailable).getVisibility() == View.VISIBLE;
        select.performClick();
        settle();
        return marked;
    }

    /** The shown product strip (a recycler of the bag's recommendation areas) that has items. */
    private static RecyclerView filledStrip(View view) {
        // Only a shown strip with this id and at least one item counts; null lets callers keep
        // waiting.
        return AppDriver.all(view, RecyclerView.class).stream().filter(strip -> strip.getId() == R.id.pra_hlistview_content
                && strip.isShown() && strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0).findFirst().orElse(null);
    }

    private static DrawerItem firstItem(RecyclerView strip) {
        // An explicit 720 by 400 measure and layout makes the RecyclerView bind its first child;
        // without a layout it has no children to return.
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 720, 400);
        return (DrawerItem) strip.getChildAt(0);
    }

    /** Whether a colour's swatch, or the side that the colour button shows, holds a picture that loaded. */
    private static boolean picture(View view) {
        // For the colour button, the ViewSwitcher's current side is checked; for a swatch, its
        // main image is checked.
        View shown = view instanceof ViewSwitcher ? ((ViewSwitcher) view).getCurrentView()
                : view.findViewById(R.id.abstract_viewer_article_button_imageview_main);
        // Only a BitmapDrawable counts as a loaded picture; any other drawable, or null, does not.
        return ((ImageView) shown).getDrawable() instanceof BitmapDrawable;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- job 1: the page shows the product; another colour changes pictures and sizes

    @Test
    public void showsTheProductAndAnotherColourChangesPicturesAndSizes() {
        // The pdp link carries the product code in the path and the colour as the article
        // parameter.
        ProductViewerFragment page = openLink("hmbridge://pdp/10001?article=10001-a");
        Product product = page.getProduct();
        // The slider's current view is the slide holding the price tag.
        View slide = ((ZoomableSlider) page.getView().findViewById(R.id.abstract_viewer_slider)).getCurrentView();

        assertEquals("Cotton T-shirt", product.getName());
        assertEquals("£ 9.99", text(slide, R.id.abstract_viewer_image_textview_price));
        // the price tag sits above the bottom bar, not behind it
        int[] price = new int[2];
        int[] bar = new int[2];
        View priceTag = slide.findViewById(R.id.abstract_viewer_image_layout_price_outer);
        priceTag.getLocationInWindow(price);
        page.getView().findViewById(R.id.abstract_viewer_layout_bottom_bar).getLocationInWindow(bar);
        assertTrue(AppDriver.onScreen(priceTag) && price[1] + priceTag.getHeight() <= bar[1]);
        // colour c is sold out in every size and not the one asked for, so two colours remain
        // (the bottom bar's button tapped as a finger does)
        AppDriver.tap(page.getView().findViewById(R.id.abstract_viewer_layout_select_article));
        settle();
        ViewGroup colours = group(page, R.id.abstract_viewer_layout_article_selector_bubble_content);
        // The size bubble is opened with performClick and settled before its children are read.
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        ViewGroup sizes = group(page, R.id.abstract_viewer_layout_size_selector_bubble_content);
        assertEquals(2, colours.getChildCount());
        // each colour's swatch shows its picture from the server, and so does the colour button
        waitFor(() -> picture(colours.getChildAt(0)) && picture(colours.getChildAt(1))
                && picture(page.getView().findViewById(R.id.abstract_viewer_viewswitcher_article_button_bg)));
        assertEquals(5, sizes.getChildCount());
        assertTrue(unavailable(sizes.getChildAt(2)));   // white M is sold out
        assertFalse(unavailable(sizes.getChildAt(3)));
        // Picture URLs belong to the current colour, a, before the switch.
        assertTrue(product.getProductImages()[0].imageUrlSkeleton.endsWith("10001-a-1.png"));

        // The colour bubble is opened again and child 1 tapped, then the wait holds until the
        // page's current article is b.
        page.getView().findViewById(R.id.abstract_viewer_layout_select_article).performClick();
        settle();
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_article_selector_bubble_content).getChildAt(1));
        settle();
        waitFor(() -> "10001-b".equals(page.getProduct().getCurrentArticle().articleCode));

        // After the colour change, the pictures are b's.
        assertTrue(page.getProduct().getProductImages()[0].imageUrlSkeleton.endsWith("10001-b-1.png"));
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        sizes = group(page, R.id.abstract_viewer_layout_size_selector_bubble_content);
        assertFalse(unavailable(sizes.getChildAt(2)));
        assertTrue(unavailable(sizes.getChildAt(3)));   // black L is sold out

        // a sold-out size may be chosen, but then it can't be added to the bag
        int inBag = BagManager.getNumProductsInBag(mContext);
        AppDriver.tap(sizes.getChildAt(3));
        settle();
        assertEquals("L", page.getProduct().getSize().name);
        AddToBagButton addToBag = (AddToBagButton) page.getView().findViewById(R.id.store_viewer_imageview_shop);
        // A sold-out size stays chosen, but the add button reports itself disabled, and the click
        // that follows adds nothing.
        assertFalse(addToBag.isAddToBagEnabled());
        addToBag.performClick();
        settle();
        assertEquals(inBag, BagManager.getNumProductsInBag(mContext));

        // the size guide opens the product's size guide page under the web view's base and market
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        AppDriver.tap(page.getView().findViewById(R.id.abstract_viewer_size_guide_main));
        // The size guide starts an intent, which is delivered to the running activity like any
        // other link.
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        // The expected URL is built from the rule server's port, market gb and language en.
        String guide = "https://localhost:" + mApp.server.port() + "/web/gb/en/sizeguide?product=10001";
        // The web view loads asynchronously, so the wait holds until its last loaded URL matches.
        waitFor(() -> guide.equals(shadowOf((android.webkit.WebView) mController.get().findViewById(R.id.hm_webview_webview)).getLastLoadedUrl()));
    }

    // ---- a chosen size marks the colours that lack it, and stays chosen in another colour

    @Test
    public void aChosenSizeMarksTheColoursWithoutItAndStaysChosenInAnotherColour() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10001?article=10001-a");
        chooseSize(page, 3);   // white L: black is sold out in L
        assertTrue(colourMarked(page, 1));
        chooseSize(page, 1);   // white S: black has it
        assertFalse(colourMarked(page, 1));

        page.getView().findViewById(R.id.abstract_viewer_layout_select_article).performClick();
        settle();
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_article_selector_bubble_content).getChildAt(1));
        settle();
        // Switching to colour b keeps the size chosen in a, because b also has S.
        waitFor(() -> "10001-b".equals(page.getProduct().getCurrentArticle().articleCode));
        assertEquals("S", page.getProduct().getSize().name);
    }

    // ---- job 2: add to bag

    @Test
    public void addsTheChosenSizeToTheBagAndAsksForASizeFirst() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10002?article=10002-b");
        View addToBag = page.getView().findViewById(R.id.store_viewer_imageview_shop);
        int before = BagManager.getNumProductsInBag(mContext);

        addToBag.performClick();
        // A single idle runs the click's posted work without the two-second settle, since the
        // bubble only needs to be open.
        shadowOf(Looper.getMainLooper()).idle();
        // no size yet: the size selector opens and nothing is added
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.abstract_viewer_size_selector_bubble).getVisibility());
        assertEquals(before, BagManager.getNumProductsInBag(mContext));

        ViewGroup sizes = group(page, R.id.abstract_viewer_layout_size_selector_bubble_content);
        // choosing one adds it: the add waited for the size
        AppDriver.tap(sizes.getChildAt(1));   // 30
        // The tap on a size completes the add that was asked for earlier, so the count rises
        // without a second click.
        waitFor(() -> BagManager.getNumProductsInBag(mContext) == before + 1);
        // The size code is the product code, a dash and the size name.
        assertEquals("10002-30", page.getProduct().getSize().code);
        // the bag badge counts it once the server's whole answer is read and the add is tracked
        TextView badge = (TextView) mController.get().findViewById(R.id.store_menu_item_bag_textview_badge);
        // The badge is updated later than the bag count, so its text is waited for separately.
        waitFor(() -> String.valueOf(before + 1).equals(badge.getText().toString()));
    }

    @Test
    public void aSizeChosenFirstIsAddedByAddToBag() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10002?article=10002-a");
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        // Child 2 of this size bubble is 32, which becomes the chosen size before any add.
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_size_selector_bubble_content).getChildAt(2));   // 32
        settle();
        int before = BagManager.getNumProductsInBag(mContext);
        AddToBagButton addToBag = (AddToBagButton) page.getView().findViewById(R.id.store_viewer_imageview_shop);
        // With a size chosen, the button reports itself enabled.
        assertTrue(addToBag.isAddToBagEnabled());

        addToBag.performClick();
        waitFor(() -> BagManager.getNumProductsInBag(mContext) == before + 1);
        assertEquals("10002-32", page.getProduct().getSize().code);
    }

    // ---- job 3: favourites

    @Test
    public void addsTheColourShownToFavourites() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10003?article=10003-b");
        View favourite = page.getView().findViewById(R.id.favorite_button);
        // the page has settled: its lookups of whether the colour is a favourite (one as it opens,
        // one once its info has come) have answered
        waitFor(() -> OkHttpClientFactory.getOkHttpClient(mContext).dispatcher().runningCallsCount() == 0);
        settle();
        assertFalse(favourite.isSelected());

        favourite.performClick();
        // The button is disabled while the favourite request runs, and its selected state is read
        // only after it is enabled again.
        waitFor(favourite::isEnabled);

        assertTrue(favourite.isSelected());
    }

    // ---- job 4: recommended, related and style-with products open their pages in the same activity

    @Test
    public void recommendedRelatedAndStyleWithProductsOpenTheirPagesAndBackReturns() {
        // Putting an article in the bag first gives the bag page something to recommend from.
        mApp.addToBag("10002-b", "10002-30");
        mController = mApp.open(R.string.router_link_bag).visible();
        // the bag's recommendations: other colours of what it holds, other products
        RecyclerView[] recommended = new RecyclerView[1];
        waitFor(() -> (recommended[0] = filledStrip(mController.get().findViewById(R.id.content_frame))) != null);
        // The name is read from the strip item before tapping it, to compare with the page that
        // opens.
        DrawerItem tapped = firstItem(recommended[0]);
        String name = text(tapped, R.id.drawer_item_textview_name);
        tapped.performClick();
        ProductViewerFragment page = showStartedPage(null);
        assertEquals(name, page.getProduct().getName());

        // This click opens the drawer holding the related and style-with lists.
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_pra1).performClick();
        RecyclerView related = (RecyclerView) page.getView().findViewById(R.id.dual_sliders_drawer_recycler_related);
        RecyclerView styleWith = (RecyclerView) page.getView().findViewById(R.id.dual_sliders_drawer_recycler_style_with);
        // the drawer opens once all its parts (related, style-with, user photos) have come in
        ClickableDrawer drawer = (ClickableDrawer) page.getView().findViewById(R.id.clickable_grid_drawer_root);
        waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() > 0
                && styleWith.getAdapter() != null && styleWith.getAdapter().getItemCount() > 0 && !drawer.isClosed());
        // The related strip is laid out before its first item is read, as firstItem does for every
        // strip.
        DrawerItem first = firstItem(related);
        String relatedName = text(first, R.id.drawer_item_textview_name);
        assertFalse(relatedName.equals(name));

        first.performClick();
        ProductViewerFragment relatedPage = showStartedPage(page);
        assertEquals(relatedName, relatedPage.getProduct().getName());
        // The first page is no longer added, so the related page replaced it rather than stacking
        // on top.
        assertFalse(page.isAdded());   // the router's clear-top replaced the first page in the same activity

        // Back goes from the related page to the bag, not to the replaced page, and the activity
        // stays open.
        mController.get().onBackPressed();
        settle();
        assertTrue(BagTestApp.current(mController.get()) instanceof BagFragment);
        assertFalse(mController.get().isFinishing());
    }

    @Test
    public void aPageLeftInFullscreenGivesTheToolbarBack() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10001?article=10001-a");
        View toolbar = mController.get().findViewById(R.id.toolbar);
        // The toolbar's full height is kept to check that it comes back after fullscreen.
        int height = toolbar.getHeight();
        assertTrue(height > 0);
        AppDriver.tap(page.getView().findViewById(R.id.abstract_viewer_slider));   // a single tap: fullscreen
        settle();
        assertEquals(0, toolbar.getHeight());

        // the drawer's bag link replaces the page while the toolbar is collapsed
        Router.gotoLinkFromNavigationDrawer(mContext.getString(R.string.router_link_bag), mContext);
        // The drawer link's intent is delivered to the running activity while the toolbar is
        // collapsed.
        mController.newIntent(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        settle();
        assertTrue(BagTestApp.current(mController.get()) instanceof BagFragment);
        // The bag shows with the toolbar back at its full height.
        assertEquals(height, toolbar.getHeight());

        mController.get().onBackPressed();
        settle();
        // Back returns to the same page object, and the toolbar keeps its height instead of
        // collapsing again.
        assertEquals(page, currentPage());
        assertEquals(height, toolbar.getHeight());
    }

    // ---- sharing: the link is the product's public web address, which the app opens on its page

    @Test
    public void aSharedProductLinkOpensThatProductsPage() {
        ProductViewerFragment page = openLink("hmbridge://pdp/10003?article=10003-b");
        View share = page.getView().findViewById(R.id.store_viewer_imageview_share_button);
        // Sharing waits until the button is enabled, which happens only once the page is ready to
        // share.
        waitFor(share::isEnabled);
        share.performClick();
        Intent[] chooser = new Intent[1];
        // Peeking is polled because the share sheet starts asynchronously; the next line removes
        // that intent from the queue.
        waitFor(() -> (chooser[0] = shadowOf((android.app.Application) mContext).peekNextStartedActivity()) != null);
        shadowOf((android.app.Application) mContext).getNextStartedActivity();
        // The shared text is read from the intent wrapped inside the chooser's EXTRA_INTENT.
        String link = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("http://www.shop.example/en_gb/product/10003?article=10003-b", link);

        Intent opened = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
        // modifyIntent puts the link the app opens into extra_url, which is then followed like any
        // router link.
        com.hm.app.DeepLinkHandler.modifyIntent(opened, mContext, null);
        Router.gotoLink(opened.getStringExtra("extra_url"), mContext);
        // The old page is passed as previous, so the wait holds out for the newly opened page.
        ProductViewerFragment again = showStartedPage(page);
        assertEquals("10003-b", again.getProduct().getCurrentArticle().articleCode);
    }

    // ---- job 5: find in store (and an article that no store holds)

    @Test
    public void findsTheStoresHoldingTheArticleInTheSizeNearestFirst() throws Exception {
        ProductViewerFragment page = openLink("hmbridge://pdp/10005?article=10005-a");
        page.getView().findViewById(R.id.abstract_viewer_viewgroup_size).performClick();
        settle();
        // Child 2 is size 42, which is sold out online but can still be looked up in stores.
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_size_selector_bubble_content).getChildAt(2));   // 42, sold out online
        settle();
        page.getView().findViewById(R.id.find_in_store_button).performClick();
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        assertEquals(FindInStoreActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the article code and the chosen size code for the store
        // search.
        assertEquals("10005-a", intent.getStringExtra(FindInStoreActivity.EXTRA_CASTOR_ID));
        assertEquals("10005-42", intent.getStringExtra(FindInStoreActivity.EXTRA_SELECTED_SIZE));

        // the device is in the middle of Stockholm
        shadowOf((android.app.Application) mContext).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.33);
        here.setLongitude(18.07);
        // Without a current time the fix could count as stale.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The find-in-store activity is built directly from the intent the page started.
        Activity activity = Robolectric.buildActivity(FindInStoreActivity.class, intent).setup().visible().get();
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The view model is reached through the data binding of the content view's first child.
        FindInStoreViewModel viewModel = ((FindInStoreMainLayoutBinding) DataBindingUtil.getBinding(root)).getViewModel();
        waitFor(() -> viewModel.getStoresSearchResult() != null && !viewModel.getStoresSearchResult().isEmpty());

        List<Store> stores = viewModel.getStoresSearchResult();
        assertTrue(stores.size() > 1);
        // Distances from the fix are computed for each store in turn and must never decrease, so
        // the list is nearest first.
        float[] previous = {0};
        for (Store store : stores) {
            // Every store returned must hold the chosen size 42.
            assertTrue(store.containsSizeWithJoshuaSizeCode("10005-42"));
            float[] distance = new float[1];
            Location.distanceBetween(59.33, 18.07, store.getLatitude(), store.getLongitude(), distance);
            assertTrue("nearest first", distance[0] >= previous[0]);
            previous[0] = distance[0];
        }

        // a place typed in the search bar (geocoded by the test's server): the stores near Gothenburg
        okhttp3.OkHttpClient client = BagTestApp.pointExternalServicesAt(mContext, mApp.server.port());
        try {
            android.widget.EditText typed = (android.widget.EditText) activity.findViewById(R.id.edit_text);
            typed.setText("Gothenburg");
            // The search action is sent as if the keyboard's search key were pressed.
            typed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> !viewModel.getStoresSearchResult().isEmpty()
                    && "Nordstan".equals(viewModel.getStoresSearchResult().get(0).getName()));
        } finally {
            BagTestApp.setClient(client);
        }

        // the navy colour is sold online only: find in store says so and opens nothing
        page.getView().findViewById(R.id.abstract_viewer_layout_select_article).performClick();
        settle();
        AppDriver.tap(group(page, R.id.abstract_viewer_layout_article_selector_bubble_content).getChildAt(1));
        settle();
        waitFor(() -> "10005-b".equals(page.getProduct().getCurrentArticle().articleCode));
        page.getView().findViewById(R.id.find_in_store_button).performClick();
        // Nothing is started for an article sold only online; the latest dialog explains why
        // instead.
        assertNull(shadowOf((android.app.Application) mContext).getNextStartedActivity());
        assertEquals("This item is sold online only, so no store holds it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
