/*
 * Drives an image search capture screen: it shows a live camera preview, takes a photo or accepts
 * one picked from the gallery, and hands the resulting bitmap to a crop fragment through the
 * ImageSearchHelper memory cache. ImageSearchCameraPreview owns the camera, while this activity
 * keeps the chosen camera id and flash mode and reapplies them whenever the camera is reopened: in
 * onResume, after a camera switch, or in onFragmentDetached. The camera is released in onPause and
 * before the crop fragment opens, and the preview view is put back in its container only when the
 * preview reports that a camera was opened. A gallery result is stored in onActivityResult and
 * only processed by the onResume that follows.
 */
package com.hm.features.imagesearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.text.Texts;
import com.hm.utils.PermissionsUtil;

public class ImageSearchActivity extends HMActivity implements Camera.PictureCallback, ImageSearchCameraPreview.CameraViewListener {

    private ImageSearchCameraPreview mImageSearchCameraPreview;
    private FrameLayout mPreview;
    public static final int PICK_IMAGE = 1;
    /**
     * Holds the gallery result from onActivityResult until the next onResume, which consumes it
     * and resets it to null; while it is set, that resume does not start the camera.
     */
    private Intent mActivityResultData;
    /**
     * Holds one of the three Camera.Parameters flash constants, starting at OFF; it survives
     * camera release so each reopen can reapply it.
     */
    private String mCurrentFlashMode;
    private MenuItem mSwitchCameraMenuItem;
    private MenuItem mFlashMenuItem;
    private MenuItem mInfoMenuItem;
    /**
     * Toggled between 0 and 1 by the switch camera item and pushed to the preview before each
     * initCamera; only id 0 gets flash handling.
     */
    private int mCurrentCameraId;

    private final static int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_search);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.transparent_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Prepares the shared bitmap cache that both capture paths below fill before opening the
        // crop fragment.
        ImageSearchHelper.setUpCache();

        mImageSearchCameraPreview = new ImageSearchCameraPreview(this);
        // Read back from the preview so the menu logic starts from the same id the preview will
        // open, which defaults to 0.
        mCurrentCameraId = mImageSearchCameraPreview.getCurrentCameraId();
        mPreview = (FrameLayout) findViewById(R.id.imagesearch_camera_preview);
        mCurrentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        mImageSearchCameraPreview.setCameraViewListener(this);
        mImageSearchCameraPreview.setOnPictureTakenListener(this);

        if (!PermissionsUtil.hasCameraPermission(this)) {
            // Request code 1 is ignored by onRequestPermissionsResult; the camera is opened by
            // onResume once the permission exists.
            ActivityCompat.requestPermissions(this, PermissionsUtil.CAMERA_PERMISSION, 1);
        }

        ((ImageView) findViewById(R.id.gallery_image_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked twice on purpose: when missing, a request goes out and the second check
                // fails, so the gallery opens later from onRequestPermissionsResult; when already
                // granted it opens at once.
                if (!PermissionsUtil.hasReadExternalStoragePermission(getApplicationContext())) {
                    ActivityCompat.requestPermissions(ImageSearchActivity.this, 
                            PermissionsUtil.READ_EXTERNAL_STORAGE_PERMISSION, REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
                }
                if (PermissionsUtil.hasReadExternalStoragePermission(getApplicationContext())) {
                    openImageGallery();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActivityResultData != null) {
            // The camera is not started on this path, since the crop fragment is about to cover
            // the screen.
            Bitmap bitmap = ImageSearchHelper.getRotatedImageFromUri(this, mActivityResultData.getData());
            if (findViewById(R.id.fragment_container) != null) {
                // With a null bitmap nothing is opened, but the stored result is still cleared
                // below.
                if (bitmap != null) {
                    ImageSearchHelper.addBitmapToMemoryCache(bitmap);
                    openCropImageFragment();
                }
            }
            mActivityResultData = null;
        } else {
            if (PermissionsUtil.hasCameraPermission(this)) {
                // onPause released the camera, so it is reopened here and the remembered flash
                // mode reapplied.
                mImageSearchCameraPreview.initCamera();
                mImageSearchCameraPreview.changeFlashType(mCurrentFlashMode);
                ((ImageView) findViewById(R.id.photo_camera_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mImageSearchCameraPreview != null) {
                            mImageSearchCameraPreview.takePicture();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked, matching the single-permission gallery request;
        // results for the camera request fall through with no action.
        if (permissions.length > 0 && permissions[0].equals(PermissionsUtil.READ_EXTERNAL_STORAGE_PERMISSION[0])) {
            if (PermissionsUtil.hasReadExternalStoragePermission(getApplicationContext())) {
                openImageGallery();
            }
        }
    }

    public void openImageGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The chooser title comes from a localized text key; the pick returns with request code
        // PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, Texts.get(this, "imagesearch.selectimage")),
                PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            // resultCode is not checked: a cancelled pick usually stores null data, which onResume
            // treats as no pick and so starts the camera.
            mActivityResultData = data;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_search_menu, menu);
        mSwitchCameraMenuItem = menu.findItem(R.id.menu_item_switch_camera);
        mFlashMenuItem = menu.findItem(R.id.menu_item_flash);
        mInfoMenuItem = menu.findItem(R.id.menu_item_info);

        // Flash state is set up only when camera id 0 is active; on one device model the flash
        // item is hidden instead.
        if (mCurrentCameraId == 0) {
            // the flash option is hidden on SM-G900F devices
            if (!Build.MODEL.equalsIgnoreCase("SM-G900F")) {
                updateFlashIcon();
            } else {
                mFlashMenuItem.setVisible(false);
            }
        }
        mInfoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getApplicationContext(), ImageSearchTipsActivity.class));
                return true;
            }
        });

        mSwitchCameraMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (PermissionsUtil.hasCameraPermission(getApplicationContext())) {
                    // Order matters: the view is detached and the old camera released before the
                    // id changes, because initCamera opens the camera by the new id.
                    mPreview.removeAllViews();
                    releaseCamera();
                    if (mCurrentCameraId == 0) {
                        mCurrentCameraId = 1;
                        mFlashMenuItem.setVisible(false);
                    } else {
                        mCurrentCameraId = 0;
                        updateFlashIcon();
                        mFlashMenuItem.setVisible(true);
                    }
                    mImageSearchCameraPreview.setCurrentCameraId(mCurrentCameraId);
                    mImageSearchCameraPreview.initCamera();
                    // Flash mode is reapplied only for id 0; id 1 keeps its flash item hidden.
                    if (mCurrentCameraId != 1) {
                        mImageSearchCameraPreview.changeFlashType(mCurrentFlashMode);
                    }
                } else {
                    ActivityCompat.requestPermissions(ImageSearchActivity.this, PermissionsUtil.CAMERA_PERMISSION, 1);
                }
                return true;
            }
        });

        mFlashMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (PermissionsUtil.hasCameraPermission(getApplicationContext())) {
                    String flashType = null;
                    // Cycles OFF, ON, AUTO, OFF, showing the icon of the new mode; for example
                    // with AUTO current, the off icon is shown and OFF is applied to the camera.
                    switch (mCurrentFlashMode) {
                        case Camera.Parameters.FLASH_MODE_OFF:
                            mFlashMenuItem.setIcon(R.drawable.icon_flash_on);
                            flashType = Camera.Parameters.FLASH_MODE_ON;
                            break;
                        case Camera.Parameters.FLASH_MODE_ON:
                            mFlashMenuItem.setIcon(R.drawable.icon_flash_auto);
                            flashType = Camera.Parameters.FLASH_MODE_AUTO;
                            break;
                        case Camera.Parameters.FLASH_MODE_AUTO:
                            mFlashMenuItem.setIcon(R.drawable.icon_flash_off);
                            flashType = Camera.Parameters.FLASH_MODE_OFF;
                            break;
                    }
                    mCurrentFlashMode = flashType;
                    mImageSearchCameraPreview.changeFlashType(mCurrentFlashMode);
                } else {
                    ActivityCompat.requestPermissions(ImageSearchActivity.this, PermissionsUtil.CAMERA_PERMISSION, 1);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the icon of the current mode, unlike the flash click handler, which shows the next
     * one.
     */
    public void updateFlashIcon() {
        switch (mCurrentFlashMode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                mFlashMenuItem.setIcon(R.drawable.icon_flash_auto);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                mFlashMenuItem.setIcon(R.drawable.icon_flash_off);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                mFlashMenuItem.setIcon(R.drawable.icon_flash_on);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the activity is not visible; onResume or onFragmentDetached
        // reopens it.
        releaseCamera();
    }

    private void releaseCamera() {
        if (mImageSearchCameraPreview != null) {
            mImageSearchCameraPreview.releaseCamera();
        }
    }

    @Override
    public void onPreviewFrame() {
        // Called by the preview after a camera is opened; the view is added only if it is not
        // already attached, and attaching creates the surface whose surfaceChanged starts the
        // preview.
        if (mImageSearchCameraPreview.getParent() == null) {
            mPreview.addView(mImageSearchCameraPreview);
        }
    }

    @Override
    public void onReleasePreview() {
        // Removing the view destroys its surface, so the next onPreviewFrame attaches it fresh.
        mPreview.removeAllViews();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (findViewById(R.id.fragment_container) != null) {
            // Stops the frozen preview, decodes the JPEG bytes and rotates them by the orientation
            // captured in surfaceChanged; for example 90 degrees turns a 4000x3000 capture into
            // 3000x4000.
            camera.stopPreview();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(mImageSearchCameraPreview.getOrientation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageSearchHelper.addBitmapToMemoryCache(bitmap);
            openCropImageFragment();
        }
    }

    public void openCropImageFragment() {
        CropImageFragment cropImageFragment = CropImageFragment.newInstance();
        // The fragment is added over the preview and put on the back stack so back returns here;
        // the camera is released so it is not held while cropping.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, cropImageFragment).addToBackStack(null).commit();
        releaseCamera();
    }

    /**
     * Undoes openCropImageFragment: clears the preview view and cached bitmap, then reopens the
     * camera with the saved flash mode just as onResume does.
     */
    public void onFragmentDetached() {
        if (mPreview != null) {
            mPreview.removeAllViews();
        }
        ImageSearchHelper.removeBitmapFromCache();
        if (PermissionsUtil.hasCameraPermission(this)) {
            mImageSearchCameraPreview.initCamera();
            mImageSearchCameraPreview.changeFlashType(mCurrentFlashMode);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
