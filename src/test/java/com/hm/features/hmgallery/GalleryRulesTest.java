/*
 * Opens the gallery item screen directly, without going through the grid. open builds the
 * arguments the grid would pass and routes the link. It then starts MainActivity from the intent
 * the router started and returns the pager's first page. One test checks when the report form's
 * submit button is enabled and that cancel closes the form. The other puts an id the server does
 * not know beside a known one and checks that only the known page gets products.
 */
package com.hm.features.hmgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.hmgallery.galleryitem.GalleryItemPagerFragment;
import com.hm.features.hmgallery.galleryitem.MediaPagerItemView;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The gallery item's rules: the report form's checks, a photo the gallery doesn't know. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {

    private GalleryTestApp mGallery;

    @Before
    public void setUp() throws ReflectiveOperationException {
        mGallery = new GalleryTestApp();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        mGallery.stop();
    }

    /** The gallery item screen for these media ids, as the gallery's grid opens it; its first page. */
    private MediaPagerItemView open(String... ids) {
        Bundle args = new Bundle();
        // Starts the pager at the first id of the list.
        args.putInt("MEDIA_ID_POSITION", 0);
        args.putStringArrayList("MEDIA_ID_LIST", new ArrayList<>(Arrays.asList(ids)));
        // Router.gotoLink only records a started activity here, so the test builds MainActivity
        // from that recorded intent and makes it visible.
        Router.gotoLink(mGallery.app.context.getString(R.string.router_link_gallery_item), args, mGallery.app.context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf((Application) mGallery.app.context).getNextStartedActivity()).setup().visible().get();
        BagTestApp.idle();
        GalleryItemPagerFragment item = (GalleryItemPagerFragment) BagTestApp.current(activity);
        ViewPager pager = item.getView().findViewById(R.id.gallery_viewpager);
        // The pager gets one page for each id passed, whether or not the server knows it.
        assertEquals(ids.length, pager.getAdapter().getCount());
        return (MediaPagerItemView) pager.getChildAt(0);
    }

    @Test
    public void theReportFormNeedsAnAddressAndAReasonThatIsNotBlank() {
        MediaPagerItemView page = open("3000012");
        page.findViewById(R.id.report_photo_button).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText email = form.findViewById(R.id.report_photo_email_id);
        EditText reason = form.findViewById(R.id.report_photo_reason);
        View submit = form.findViewById(R.id.submit_report);

        reason.setText("Offensive");
        // A reason alone is not enough: with this malformed address the button must stay disabled.
        email.setText("ann@example");
        assertFalse("not an address", submit.isEnabled());
        email.setText("ann@example.com");
        assertTrue(submit.isEnabled());
        // A reason made only of spaces counts as missing and disables submit again, even with a
        // valid address.
        reason.setText("   ");
        assertFalse("a blank reason", submit.isEnabled());

        form.findViewById(R.id.cancel_report).performClick();
        assertFalse(form.isShowing());
    }

    @Test
    public void aPhotoTheGalleryDoesNotKnowShowsNoProducts() {
        MediaPagerItemView page = open("999", "3000012");
        // Waiting until the second, known photo shows its two products gives the unknown photo's
        // load the same time to finish before its list is checked.
        AppDriver.waitFor("the known photo's products", () -> {
            ViewPager pager = (ViewPager) page.getParent();
            RecyclerView second = pager.getChildAt(1).findViewById(R.id.gallery_details_product_list);
            return second.getAdapter() != null && second.getAdapter().getItemCount() == 2;
        });
        RecyclerView products = page.findViewById(R.id.gallery_details_product_list);
        // The unknown photo's list never gets an adapter, not even an empty one.
        assertEquals(null, products.getAdapter());
    }
}
