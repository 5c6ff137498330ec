/*
 * Drives MainActivity through BagTestApp to the start link and checks the CMS start page. It
 * covers which row types the RecyclerView holds, what text each row shows once scrolled into view,
 * where tapped rows route, that feature promotions open on the first visit only, and that a start
 * page replaced while loading shows no error. showStartPage opens the page and waits for a filled
 * adapter. openStartPage also takes the promotion intent into mPromotions, so later checks of
 * started activities begin empty. shown scrolls a row into sight until its text appears. tap
 * clears the started activities, clicks, runs the main thread and returns what was started. The
 * last test holds server answers on latches to control when they arrive.
 */
package com.hm.features.store.startpage;

import static com.hm.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.cms.component.CmsPageComponent.ViewComponentType;
import com.hm.cms.component.banner.BannerView;
import com.hm.cms.component.cta.ctalist.CmsCtaDrawerLinkView;
import com.hm.cms.component.productcarousel.CarouselProductItemView;
import com.hm.cms.component.teaser.TeaserView;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.products.Product;
import com.hm.navigation.Router;
import com.hm.settings.SettingsFragment;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start page: the router's start link, the CMS page from the stand-in server, its links. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    /**
     * A new rule per test supplies the app context, its server (mApp.server) and open() for router
     * links.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    /**
     * The cast is needed because the started-activity checks call shadowOf on an Application.
     */
    private final Application mContext = (Application) mApp.context;
    /**
     * Set only by openStartPage, and read only by the promotion test.
     */
    private Intent mPromotions;

    private RecyclerView showStartPage() {
        MainActivity activity = mApp.open(R.string.router_link_start).visible().get();
        RecyclerView list = activity.findViewById(R.id.startpage_recycler_view);
        // The list is returned only once its adapter is set and holds more than one row, so
        // callers read a filled adapter.
        AppDriver.waitFor("the start page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * The start page as it first shows: the feature promotions, asked for once the page shows, open
     * over it when their answer comes; the user waits for them and closes them before using the page.
     */
    private RecyclerView openStartPage() {
        RecyclerView list = showStartPage();
        // Peeking leaves the intent queued. getNextStartedActivity then removes it, which is why
        // the second showing in featurePromotionShowsOnceThenNotAgain can expect null.
        AppDriver.waitFor("the feature promotions", () -> shadowOf(mContext).peekNextStartedActivity() != null);
        mPromotions = shadowOf(mContext).getNextStartedActivity();
        assertEquals(FeaturePromotionActivity.class.getName(), mPromotions.getComponent().getClassName());
        return list;
    }

    private static List<ViewComponentType> types(RecyclerView list) {
        List<ViewComponentType> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each view type is an ordinal into ViewComponentType.values(), so a type outside that
            // enum's range would throw here.
            types.add(ViewComponentType.values()[list.getAdapter().getItemViewType(i)]);
        }
        return types;
    }

    /** Scrolls the list to the first row of the type and returns it as the list laid it out. */
    private static View shown(RecyclerView list, ViewComponentType type, String text) {
        // If the type is absent, indexOf gives -1 and the wait below cannot succeed.
        return shown(list, types(list).indexOf(type), text);
    }

    /** Scrolls to the row as a user does, again while rows above it still grow (their pictures arrive), until it shows the text. */
    private static View shown(RecyclerView list, int position, String text) {
        // Each poll either scrolls and reports false while the row is unbound or off screen, or
        // checks the text. Polling again is needed because rows above can still grow and push the
        // row out of sight after a scroll.
        AppDriver.waitFor("row " + position + " showing " + text, () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row == null || !AppDriver.onScreen(row.itemView)) {
                list.scrollToPosition(position);
                return false;
            }
            return AppDriver.texts(row.itemView).contains(text);
        });
        // The holder is looked up again after the wait, because the holder seen inside the lambda
        // is not kept.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent tap(View view) {
        // Clearing first ensures the intent read afterwards was started by this click and not by
        // earlier navigation.
        shadowOf(mContext).clearNextStartedActivities();
        view.performClick();
        // The main looper is run so that work posted by the click, including the activity start,
        // has happened before the check.
        BagTestApp.idle();
        Intent next = shadowOf(mContext).getNextStartedActivity();
        assertNotNull("nothing was opened", next);
        return next;
    }

    private static String fragment(Intent intent) {
        // EXTRA_FRAGMENT carries a Class, and only its simple name is compared.
        return ((Class<?>) intent.getSerializableExtra(MainActivity.EXTRA_FRAGMENT)).getSimpleName();
    }

    @Test
    public void startLinkShowsTheServersCmsPage() {
        RecyclerView list = openStartPage();

        List<ViewComponentType> types = types(list);
        assertEquals(ViewComponentType.USP, types.get(0));
        assertEquals(ViewComponentType.BannerModel, types.get(1));
        // the teaser container: its headline, then one teaser per product of the stand-in
        assertEquals(ViewComponentType.Headline, types.get(2));
        // Rows 3 to 8, after the headline, must all be teasers: six of them.
        assertEquals(6, types.subList(3, 9).stream().filter(t -> t == ViewComponentType.Teaser).count());
        assertTrue(types.contains(ViewComponentType.Divider));

        shown(list, ViewComponentType.USP, "Free delivery on orders over 50");
        shown(list, ViewComponentType.BannerModel, "2 items reduced, up to 20% off");
        shown(list, ViewComponentType.Teaser, "Cotton T-shirt");
        shown(list, ViewComponentType.ProductCarousel, "£ 29.99");
        shown(list, ViewComponentType.ScopeBar, "Men Jackets");
        shown(list, ViewComponentType.PlainSlideContainerModel, "£ 7.99 (was £ 9.99)");
        // the campaign image's text overlay and, once its products are there, the link to them
        View image = shown(list, ViewComponentType.Image, "Up to 20% off");
        // The link text is waited for separately, because it appears only once the campaign's
        // products have arrived, after the overlay text.
        AppDriver.waitFor("view products", () -> AppDriver.texts(image).contains("VIEW PRODUCTS"));
        // the campaign list of the reduced articles, with their prices
        shown(list, ViewComponentType.CampaignProductList, "£ 19.99");
    }

    @Test
    public void tappingATeaserTheBannerAndACarouselProductRouteToTheirLinks() {
        RecyclerView list = openStartPage();

        // 10004 (one colour) has a single CTA: the teaser itself links to its product page
        View teaser = shown(list, types(list).indexOf(ViewComponentType.Teaser) + 3, "Leather Belt");
        Intent product = tap(find(teaser, TeaserView.class));
        assertEquals("ProductViewerFragment", fragment(product));
        // The link tail is the product code, a slash and the article code.
        assertEquals("10004/10004-a", product.getStringExtra("extra_link_tail"));

        // the direct-link banner follows its CTA to the sale listing
        Intent sale = tap(find(shown(list, ViewComponentType.BannerModel, "Sale"), BannerView.class));
        assertEquals("DepartmentFragment", fragment(sale));
        assertTrue(sale.getBooleanExtra("arg_sale", false));
        assertEquals("sale/men", sale.getStringExtra("arg_sub_department_path"));

        // a carousel product opens the product viewer with that product
        CarouselProductItemView item = find(shown(list, ViewComponentType.ProductCarousel, "£ 9.99"), CarouselProductItemView.class);
        Intent carousel = tap(item);
        assertEquals("ProductViewerFragment", fragment(carousel));
        // The carousel passes the whole Product as a parcelable under this extra key.
        Product chosen = carousel.getParcelableExtra("com.hm.features.store.view.productvieweractivity.extra_single_product");
        assertEquals("10001", chosen.getProductCode());
    }

    @Test
    public void aTeaserOfSeveralColoursOpensItsColourListWhoseRowOpensTheProduct() {
        RecyclerView list = openStartPage();
        View teaser = shown(list, ViewComponentType.Teaser, "Cotton T-shirt");
        // AppDriver.tap is used here instead of performClick, so the tap arrives as touch input.
        AppDriver.tap(find(teaser, TeaserView.class));
        // the list opens below the teaser and the page scrolls to it: its first row is in sight whole
        Rect seen = new Rect();
        // The wait holds until the link view exists and its visible rectangle on screen is as tall
        // as the view, meaning the first row is fully shown. The view is looked up again on each
        // poll because it is created only after the tap.
        AppDriver.waitFor("the colour list", () -> find(teaser, CmsCtaDrawerLinkView.class) != null
                && find(teaser, CmsCtaDrawerLinkView.class).getGlobalVisibleRect(seen)
                && seen.height() == find(teaser, CmsCtaDrawerLinkView.class).getHeight());
        // Clearing right before the tap makes the intent read next the one this row started.
        shadowOf(mContext).clearNextStartedActivities();
        AppDriver.tap(find(teaser, CmsCtaDrawerLinkView.class));
        Intent product = shadowOf(mContext).getNextStartedActivity();
        assertEquals("ProductViewerFragment", fragment(product));
        // Any colour of product 10001 is accepted; the assertion message shows the actual tail.
        assertTrue(product.getStringExtra("extra_link_tail"), product.getStringExtra("extra_link_tail").startsWith("10001/"));
    }

    @Test
    public void featurePromotionShowsOnceThenNotAgain() {
        openStartPage();
        // Three promotions are parcelled into the intent, and building the promotion activity from
        // it adds one child view per promotion.
        assertEquals(3, mPromotions.getParcelableArrayListExtra(FeaturePromotionActivity.EXTRA_FEATURE_PROMOTIONS).size());
        FeaturePromotionActivity shown = Robolectric.buildActivity(FeaturePromotionActivity.class, mPromotions).setup().get();
        assertEquals(3, ((ViewGroup) shown.findViewById(R.id.feature_promotions_views_container)).getChildCount());

        // Showing the start page a second time must start nothing new, because the promotions were
        // already shown once.
        showStartPage();
        assertNull(shadowOf(mContext).getNextStartedActivity());
    }

    /**
     * The start page replaced while it loads: first by a new start page while the directory loads,
     * then by a drawer link just as its page's answer (a failure, as a request cut off midway
     * gives) is on its way to the main thread. Neither answer reaches the screen that left.
     */
    @Test
    public void replacedWhileLoadingShowsNoError() throws InterruptedException {
        // directory holds every directory request until released. pageAsked signals that the start
        // page's content request has reached the server. page holds that request until released
        // and then throws, so its answer fails.
        CountDownLatch directory = new CountDownLatch(1);
        CountDownLatch pageAsked = new CountDownLatch(1);
        CountDownLatch page = new CountDownLatch(1);
        mApp.server.decorate((request, response) -> {
            try {
                if (request.path().startsWith("/content/directory/")) {
                    // The timeout lets the server thread go on even if the test never counts down.
                    directory.await(10, TimeUnit.SECONDS);
                } else if (request.path().startsWith("/content/startpage/")) {
                    pageAsked.countDown();
                    page.await(10, TimeUnit.SECONDS);
                    throw new IllegalStateException("the page's answer fails");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared when it threw.
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<MainActivity> controller = mApp.open(R.string.router_link_start).visible();
        // A second start link arrives while the first page still waits for the directory.
        drawerLink(controller, R.string.router_link_start);
        directory.countDown();
        // The new page's request must reach the server before its failure is released, so the
        // failure belongs to the replacing page.
        AppDriver.waitFor("the new start page's request", () -> pageAsked.getCount() == 0);

        page.countDown();
        // This polls for up to five seconds until the main looper has pending work, meaning the
        // failure callback is queued. Navigation away then happens before that callback runs.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        drawerLink(controller, R.string.router_link_settings);
        // Idling now runs the queued failure callback after the page has been replaced.
        BagTestApp.idle();

        assertTrue(BagTestApp.current(controller.get()) instanceof SettingsFragment);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // This passes when no dialog was shown, or when the latest dialog's message is not the
        // general error text.
        assertFalse(last != null && Texts.get(mContext, "general.something.wrong").contentEquals(shadowOf(last).getMessage()));
    }

    private static void drawerLink(ActivityController<MainActivity> controller, int link) {
        // The router starts an intent rather than switching screens itself; newIntent delivers
        // that intent to the same running activity.
        Router.gotoLinkFromNavigationDrawer(controller.get().getString(link), controller.get());
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
    }
}
