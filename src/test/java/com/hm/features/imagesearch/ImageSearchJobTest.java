package com.hm.features.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.utils.PermissionsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 3: a picked photo, cropped, is uploaded to the image search; the result lists its products. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImageSearchJobTest {

    private BagTestApp mApp;

    @Before
    public void setUp() {
        mApp = new BagTestApp("en_gb", "gb", "en");
        shadowOf((android.app.Application) mApp.context).grantPermissions(PermissionsUtil.READ_EXTERNAL_STORAGE_PERMISSION);
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    /** A photo: its left half red, its right half white. */
    private Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(0xFFC62828);
        File file = new File(mApp.context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the photo from the gallery, crops it to the rectangle and searches: the found article ids. */
    private ArrayList<String> search(Rect crop) throws Exception {
        ActivityController<ImageSearchActivity> controller = Robolectric.buildActivity(ImageSearchActivity.class).setup();
        ImageSearchActivity activity = controller.get();
        // (the camera permission's request)
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.gallery_image_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo()));
        shadowOf(activity).clearNextStartedActivities();
        controller.pause().resume();
        BagTestApp.idle();

        CropImageFragment cropper = (CropImageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        cropper.mCroppableImageView.setCropRect(crop);
        cropper.getView().findViewById(R.id.image_search_button).performClick();
        Intent[] result = {null};
        BagTestApp.waitFor("the search", () -> (result[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ImageSearchResultFragment.class, result[0].getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        mResult = result[0];
        return result[0].getStringArrayListExtra(ImageSearchResultFragment.EXTRA_ARTICLE_IDS);
    }

    private Intent mResult;

    @Test
    public void theCroppedPartsColourFindsItsProducts() throws Exception {
        // the red half: the red T-shirt, then the brown belt
        assertEquals(Arrays.asList("10001-c", "10004-a"), search(new Rect(0, 0, 100, 100)));
        MainActivity results = Robolectric.buildActivity(MainActivity.class, mResult).setup().get();
        RecyclerView list = BagTestApp.current(results).getView().findViewById(R.id.image_search_result_list);
        BagTestApp.waitFor("the products", () -> list.getAdapter().getItemCount() == 2);

        // the white half: the white T-shirt, then the off-white sneakers
        assertEquals(Arrays.asList("10001-a", "10005-a"), search(new Rect(100, 0, 200, 100)));
    }
}
