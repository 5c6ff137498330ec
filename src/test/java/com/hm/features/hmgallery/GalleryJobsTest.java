/*
 * Drives the gallery screens inside MainActivity against the ShopServer that GalleryTestApp starts
 * before each test and stops after it. The helpers find the shown fragment through
 * BagTestApp.current and reach a tab's grid by the tag the pager gives its pages. A photo opens
 * when its grid cell is clicked and the started intent is delivered with GalleryTestApp.follow.
 * Every step waits with AppDriver.waitFor for asynchronously loaded data before asserting. The
 * report test reads ShopServer.records to see what the app posted.
 */
package com.hm.features.hmgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.hmgallery.galleryitem.GalleryItemPagerFragment;
import com.hm.features.hmgallery.galleryitem.MediaPagerItemView;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.view.ProductViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

/** Jobs 1 to 3: the gallery's tabs and pages, a photo with its products, reporting a photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /**
     * Built anew in setUp, so each test gets its own server and app state.
     */
    private GalleryTestApp mGallery;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws ReflectiveOperationException {
        mGallery = new GalleryTestApp();
        // Opens the gallery by its router link; visible() attaches the activity's window so its
        // views can be laid out and clicked.
        mController = mGallery.app.open(R.string.router_link_hm_gallery).visible();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        mGallery.stop();
    }

    private HMGalleryTabsFragment tabs() {
        // The cast holds only while the gallery's tabs screen is the current fragment, before any
        // photo has been opened.
        return (HMGalleryTabsFragment) BagTestApp.current(mController.get());
    }

    /** The grid of the tab at this position, once its first page has arrived. */
    private RecyclerView grid(int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the tab's fragment without going through the adapter; the pager
        // must already have created that tab, or tab is null.
        Fragment tab = tabs().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.hm_gallery_viewpager + ":" + position);
        RecyclerView grid = tab.getView().findViewById(R.id.hm_gallery_gridview);
        // Waiting for at least one item makes callers assert on loaded photos, not on the empty
        // adapter shown before the first response.
        AppDriver.waitFor("the tab's photos", () -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** Opens the photo at this position of the first tab: the gallery item screen and its shown page. */
    private MediaPagerItemView openPhoto(int position) {
        RecyclerView grid = grid(0);
        // A view holder exists only for a laid-out row, so the grid scrolls to the position and
        // idles before the holder is looked up.
        grid.scrollToPosition(position);
        BagTestApp.idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click starts an intent instead of swapping fragments itself; follow hands that
        // intent to this same activity.
        Fragment item = GalleryTestApp.follow(mController);
        assertTrue(item instanceof GalleryItemPagerFragment);
        ViewPager pager = item.getView().findViewById(R.id.gallery_viewpager);
        // The pager adds its pages asynchronously; the test takes its first child as the opened
        // photo's page.
        AppDriver.waitFor("the photo's page", () -> pager.getChildCount() > 0);
        MediaPagerItemView page = (MediaPagerItemView) pager.getChildAt(0);
        RecyclerView products = page.findViewById(R.id.gallery_details_product_list);
        // The product list gets its adapter only once the photo's products arrive, so the wait
        // covers both a null and an empty adapter.
        AppDriver.waitFor("the photo's products", () -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        return page;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String snackbar() {
        // Searches the whole window for the Snackbar's text view by the design library's id; null
        // means no snackbar is showing.
        TextView message = mController.get().getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    // ---- job 1

    @Test
    public void tabsShowEachCategorysPhotosAndScrollingLoadsMore() {
        // Tab titles are read from the TabLayout in tab order, so the assertion also fixes the
        // order of the categories.
        TabLayout tabLayout = tabs().getView().findViewById(R.id.hm_gallery_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Denim", "Tops", "Shoes"), titles);

        // all 40 photos: the first page holds 32, scrolling to its end loads the rest
        RecyclerView all = grid(0);
        assertEquals(32, all.getAdapter().getItemCount());
        // A scroll far past the content reaches the grid's end, which is what asks for the next
        // page.
        all.scrollBy(0, 100000);
        AppDriver.waitFor("the next page", () -> all.getAdapter().getItemCount() == 40);

        // the denim tab: the 21 photos that show jeans or jackets, all on one page
        ((ViewPager) tabs().getView().findViewById(R.id.hm_gallery_viewpager)).setCurrentItem(1);
        // Idling lets the pager create the second tab's fragment before grid(1) looks it up by its
        // tag.
        BagTestApp.idle();
        RecyclerView denim = grid(1);
        assertEquals(21, denim.getAdapter().getItemCount());
        // Scrolling the denim grid to its end and idling must not add items, because all 21 photos
        // already came on the first page.
        denim.scrollBy(0, 100000);
        BagTestApp.idle();
        assertEquals(21, denim.getAdapter().getItemCount());
    }

    // ---- job 2 (gallery item)

    @Test
    public void aPhotoShowsItsUploaderAndProductsAndAProductOpensItsPage() {
        // the newest photo: a jumper and a T-shirt, posted by leo.wears
        MediaPagerItemView page = openPhoto(0);
        assertEquals("Leo Martin", text(page, R.id.gallery_item_social_media_username));
        assertEquals("@leo.wears", text(page, R.id.gallery_item_social_media_user_id));
        RecyclerView products = page.findViewById(R.id.gallery_details_product_list);
        AppDriver.waitFor("both products", () -> products.getAdapter().getItemCount() == 2);
        // A height spec of 0 is UNSPECIFIED, so the list may grow as tall as its rows; measuring
        // and laying it out at 720 px wide gives both rows view holders for the lookup below.
        products.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        products.layout(0, 0, 720, 2000);
        View second = products.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cotton T-shirt", text(second, R.id.gallery_item_product_name));

        second.performClick();
        // The product row also navigates by starting an intent, which is delivered the same way as
        // the photo click.
        Fragment pdp = GalleryTestApp.follow(mController);
        assertTrue(pdp instanceof ProductViewerFragment);
        // The product page loads its own data; the wait ends once any text in its view reads the
        // product's name with its colour.
        AppDriver.waitFor("the product page", () -> AppDriver.texts(pdp.getView()).contains("Cotton T-shirt - White"));
    }

    // ---- job 3

    @Test
    public void aPhotoIsReportedWithAReasonOnceForEachAddress() {
        // The second photo of the All grid; the media id in the report path asserted below belongs
        // to it.
        MediaPagerItemView page = openPhoto(1);
        page.findViewById(R.id.report_photo_button).performClick();
        // ShadowDialog records each dialog shown, so the report form is the latest one.
        Dialog form = ShadowDialog.getLatestDialog();
        EditText email = form.findViewById(R.id.report_photo_email_id);
        EditText reason = form.findViewById(R.id.report_photo_reason);
        View submit = form.findViewById(R.id.submit_report);

        email.setText("ann@example.com");
        // Submit stays disabled until both fields are valid, so the address alone must not enable
        // it.
        assertFalse("no reason yet", submit.isEnabled());
        reason.setText("Not my photo");
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppDriver.waitFor("the report", () -> !form.isShowing());
        assertEquals("Thank you. The photo has been reported.", snackbar());
        // Takes the most recent request the server recorded and checks its path and reason
        // parameter.
        ShopServer.Record report = ShopServer.records().get(ShopServer.records().size() - 1);
        assertEquals("/gallery/media/3000039/reports", report.path);
        assertEquals("Not my photo", report.params.get("reason"));
        // once reported, the button only repeats the message
        Dialog latest = ShadowDialog.getLatestDialog();
        // A second tap shows no new dialog: the latest dialog is still the same object afterwards.
        page.findViewById(R.id.report_photo_button).performClick();
        assertEquals(latest, ShadowDialog.getLatestDialog());

        // the same address again, from the photo opened anew: the server knows the report
        mController.get().onBackPressed();
        // Back returns to the grid, and reopening builds a new page, so any refusal on the next
        // report comes from the server's answer.
        BagTestApp.idle();
        page = openPhoto(1);
        page.findViewById(R.id.report_photo_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.report_photo_email_id)).setText("ANN@example.com");
        ((EditText) again.findViewById(R.id.report_photo_reason)).setText("Spam");
        // The address differs from the first one only in letter case, and the expected answer is
        // the already-reported message.
        again.findViewById(R.id.submit_report).performClick();
        AppDriver.waitFor("the answer", () -> !again.isShowing());
        assertEquals("This photo has already been reported.", snackbar());
    }
}
