/*
 * Runs the image search flow in ImageSearchActivity. search builds the activity, answers the
 * gallery picker with a generated PNG, sets the crop rectangle on CropImageFragment and taps the
 * search button. found then waits for the results screen's intent and returns its article ids. The
 * tests check which products each half of the photo finds, that going back during a held upload
 * starts no results screen, and that a failed upload offers a retry. Native graphics mode makes
 * the drawing and PNG encoding produce real pixels.
 */
package com.hm.features.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.utils.PermissionsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 3: a picked photo, cropped, is uploaded to the image search; the result lists its products. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImageSearchJobTest {

    /**
     * As a JUnit rule, the app and its server are set up before each test and torn down after it.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    private ImageSearchActivity mActivity;
    /** The intent that opened the results screen. */
    private Intent mResult;

    @Before
    public void setUp() {
        // Granted before each test, so the gallery button opens the picker without a permission
        // request.
        shadowOf((android.app.Application) mApp.context).grantPermissions(PermissionsUtil.READ_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * A photo: its left half red with a white spot, its right half white. Like most real photos, the
     * red half's JPEG holds "%" bytes that start no URL escape (and the upload holds "=").
     */
    private Uri photo() throws Exception {
        // 200 by 100 pixels, so each half is a 100 by 100 square matching the crop rectangles the
        // tests pass.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The clip limits the next fill and the spot to the left half; the white background stays
        // on the right.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(0xFFC62828);
        Paint spot = new Paint();
        spot.setColor(Color.WHITE);
        // The spot lies wholly inside the left half: centre (50, 50) with radius 20 spans x 30 to
        // 70 and y 30 to 70.
        canvas.drawCircle(50, 50, 20, spot);
        File file = new File(mApp.context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the file keeps the exact
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the photo from the gallery, crops it to the rectangle and starts the search. */
    private void search(Rect crop) throws Exception {
        ActivityController<ImageSearchActivity> controller = Robolectric.buildActivity(ImageSearchActivity.class).setup();
        mActivity = controller.get();
        // (the camera permission's request)
        shadowOf(mActivity).clearNextStartedActivities();
        mActivity.findViewById(R.id.gallery_image_button).performClick();
        // The picker is answered by returning the photo file's URI as its result, as if the user
        // had chosen it.
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo()));
        shadowOf(mActivity).clearNextStartedActivities();
        // The crop fragment is looked up only after this pause, resume and idle have let the
        // activity act on the received result.
        controller.pause().resume();
        BagTestApp.idle();

        CropImageFragment cropper = (CropImageFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The crop is set on the view directly rather than by dragging its handles.
        cropper.mCroppableImageView.setCropRect(crop);
        AppDriver.tap(cropper.getView().findViewById(R.id.image_search_button));
    }

    /** The results screen that the search opened, and the article ids it was given. */
    private ArrayList<String> found() {
        Intent[] result = {null};
        // The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes the intent it returns, so it has to be kept the first time it appears.
        AppDriver.waitFor("the search", () -> (result[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        assertEquals(ImageSearchResultFragment.class, result[0].getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        // Kept so the first test can start the results screen from the exact intent the search
        // sent.
        mResult = result[0];
        return result[0].getStringArrayListExtra(ImageSearchResultFragment.EXTRA_ARTICLE_IDS);
    }

    @Test
    public void theCroppedPartsColourFindsItsProducts() throws Exception {
        // the red half: the red T-shirt, then the brown belt
        search(new Rect(0, 0, 100, 100));
        assertEquals(Arrays.asList("10001-c", "10004-a"), found());
        // Builds the results screen from that intent to check that the ids lead to two loaded
        // rows.
        MainActivity results = Robolectric.buildActivity(MainActivity.class, mResult).setup().get();
        RecyclerView list = BagTestApp.current(results).getView().findViewById(R.id.image_search_result_list);
        AppDriver.waitFor("the products", () -> list.getAdapter().getItemCount() == 2);

        // the white half: the white T-shirt, the off-white sneakers, then the kids' mint leggings and hoodie
        search(new Rect(100, 0, 200, 100));
        assertEquals(Arrays.asList("10001-a", "10005-a", "10007-c", "10008-c"), found());
    }

    @Test
    public void goingBackDuringTheUploadLeavesTheSearch() throws Exception {
        // the search's answer comes once the user has gone back to the camera
        CountDownLatch back = new CountDownLatch(1);
        AtomicBoolean uploading = new AtomicBoolean();
        // The hook flags any upload request and then holds it until the latch opens or 20 seconds
        // pass, keeping the search's answer back.
        mApp.server.decorate((request, response) -> {
            if (request.path().endsWith("/imagesearch/uploadsearch")) {
                uploading.set(true);
                try {
                    back.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the interrupted await cleared.
                    Thread.currentThread().interrupt();
                }
            }
        });
        search(new Rect(0, 0, 100, 100));
        // Back is pressed only once the upload is known to be held at the server.
        AppDriver.waitFor("the upload", uploading::get);
        mActivity.onBackPressed();
        BagTestApp.idle();
        // Back empties the fragment container while the upload is still pending.
        assertNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        back.countDown();
        // The test treats an empty AsyncTask pool as the upload's end, then idles so any
        // main-thread follow-up runs before the check.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.waitFor("the upload's end", () -> tasks.getActiveCount() == 0);
        BagTestApp.idle();
        // After the user has left, the late answer must start no results screen.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void aFailedUploadOffersToTryAgain() throws Exception {
        // With the server stopped, the upload's connection fails, which is the failure case this
        // test needs.
        mApp.server.stop();
        search(new Rect(0, 0, 100, 100));
        AppDriver.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's label shows the dialog offers to try again, and no results screen
        // is started.
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
