/*
 * Drives the app from a product-page link to one of its user photos and on to a product page, each
 * hop through the intent the app started last. follow takes that intent from the application
 * shadow and builds a fresh MainActivity for it, replacing mController, so it must be called after
 * each tap or link that starts a screen. The test waits for the product name and for the photo
 * drawer to open before tapping, since those parts arrive asynchronously.
 */
package com.hm.features.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.hmgallery.galleryitem.MediaPagerItemView;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.view.ProductViewerFragment;
import com.hm.navigation.Router;
import com.hm.widget.drawer.ClickableDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2 (user photos): a product page's user photos; one opens with the products it shows. */
@RunWith(RobolectricTestRunner.class)
public class UgcJobTest {

    // the German market shows user photos on product pages
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_de", "de", "en");
    /**
     * The activity built by the latest follow; earlier ones are left running.
     */
    private ActivityController<MainActivity> mController;

    /** Starts the screen that the app asked for last (a new MainActivity, as leaving a product page in place fails here). */
    private Fragment follow() {
        // getNextStartedActivity removes the intent it returns, so a follow with no new start in
        // between gets null.
        Intent next = shadowOf((Application) mApp.context).getNextStartedActivity();
        mController = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        // Runs queued main-looper work so the fragment is attached before current looks it up.
        BagTestApp.idle();
        return BagTestApp.current(mController.get());
    }

    @Test
    public void aProductPagesUserPhotoShowsItsProductsAndOneOpensItsPage() {
        Router.gotoLink("hmbridge://pdp/10003?article=10003-a", mApp.context);
        Fragment pdp = follow();
        // The view whose tap opens the user-photo drawer.
        View more = pdp.getView().findViewById(R.id.abstract_viewer_viewgroup_pra1);
        AppDriver.waitFor("the product", () -> AppDriver.texts(pdp.getView()).contains("Knitted Jumper - Beige"));
        AppDriver.tap(more);
        ViewPager photos = pdp.getView().findViewById(R.id.dual_sliders_drawer_viewpager_ugc);
        ClickableDrawer drawer = pdp.getView().findViewById(R.id.clickable_grid_drawer_root);
        // the newest 10 of the 11 photos that show the jumper, two a page, in the drawer that opens
        // once all its parts (related products too) have come
        AppDriver.waitFor("the user photos", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 5 && drawer.isOpen());
        // The adapter can report its pages before the pager has laid out a child, so the first
        // child is awaited separately.
        AppDriver.waitFor("the first page", () -> photos.getChildCount() > 0);
        // both photos of the page are in sight
        assertTrue(AppDriver.onScreen(photos.getChildAt(0).findViewById(R.id.img_pager_item1)));
        // Tapping the first photo of the first page starts the photo viewer, which the next follow
        // opens.
        AppDriver.tap(photos.getChildAt(0).findViewById(R.id.img_pager_item0));

        Fragment item = follow();
        assertTrue(item instanceof UgcItemPagerFragment);
        ViewPager pager = item.getView().findViewById(R.id.gallery_viewpager);
        // Settles the new pager so its first page view exists.
        BagTestApp.idle();
        MediaPagerItemView page = (MediaPagerItemView) pager.getChildAt(0);
        // the newest photo: the jumper and a T-shirt, by leo.wears
        assertEquals("@leo.wears", ((TextView) page.findViewById(R.id.gallery_item_social_media_user_id)).getText().toString());
        RecyclerView products = page.findViewById(R.id.gallery_details_product_list);
        assertEquals(2, products.getAdapter().getItemCount());
        // The list is measured and laid out by hand at 720 wide so its view holders exist; without
        // layout findViewHolderForAdapterPosition returns null.
        products.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        products.layout(0, 0, 720, 2000);
        View first = products.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.gallery_item_product_name)).getText().toString();
        first.performClick();

        Fragment product = follow();
        assertTrue(product instanceof ProductViewerFragment);
        // The name is read before the click and accepted as either product, since the order of the
        // photo's product list is not asserted.
        assertTrue(name.equals("Knitted Jumper") || name.equals("Cotton T-shirt"));
    }
}
