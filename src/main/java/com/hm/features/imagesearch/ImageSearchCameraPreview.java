/*
 * Wraps an android.hardware.Camera in a SurfaceView. initCamera opens the camera for the current
 * id, reads its supported sizes and sensor orientation, and tells the listener to attach this
 * view; onMeasure then picks preview and picture sizes from the view's dimensions, and
 * surfaceChanged applies them, binds the surface and starts the preview with continuous focus when
 * supported. releaseCamera stops and frees the camera after telling the listener to detach the
 * view. The listener must be set before initCamera or releaseCamera runs with an open camera.
 */
package com.hm.features.imagesearch;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hm.serverlog.ServerLogger;
import com.hm.utils.DebugUtils;

import java.io.IOException;
import java.util.List;

public class ImageSearchCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private List<Camera.Size> mSupportedPreviewSizes;
    private List<Camera.Size> mSupportedPictureSizes;
    private Camera.Parameters mParameters;
    private Camera.CameraInfo mInfo;
    /**
     * Changed only through setCurrentCameraId and used by both Camera.open and the camera info
     * lookup.
     */
    private int mCurrentCameraId = 0;
    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;
    /**
     * Sensor orientation in degrees, copied in surfaceChanged and read by the activity to rotate
     * captured pictures.
     */
    private int mOrientation;
    private CameraViewListener mListener;
    private Camera.PictureCallback mPictureCallback;
    private Context mContext;

    public ImageSearchCameraPreview(Context context) {
        super(context);
        mContext = context;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Relies on initCamera and onMeasure having run, since they set the info, parameters
            // and both sizes; a runtime failure here is only logged.
            mOrientation = mInfo.orientation;
            mParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            mCamera.setParameters(mParameters);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            focus();
        } catch (IOException e) {
            // A surface that cannot be bound frees the camera first, then rethrows the error
            // unchecked.
            releaseCamera();
            throw new RuntimeException("Failed to bind surface to camera", e);
        } catch (RuntimeException e) {
            DebugUtils.warn("Failed to start camera preview");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void initCamera() {
        mCamera = getCameraInstance();
        if (mCamera != null) {
            mParameters = mCamera.getParameters();
            mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
            mSupportedPictureSizes = mParameters.getSupportedPictureSizes();
            mInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCurrentCameraId, mInfo);
            mCamera.setDisplayOrientation(ImageSearchHelper.getCorrectCameraOrientation(mContext, mInfo));
            // Only reached when the camera opened; otherwise the view stays detached and no
            // preview starts.
            mListener.onPreviewFrame();
        }
    }

    public Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open throws when the camera is in use or unavailable; the failure is logged
            // locally and to the server and null is returned.
            c = Camera.open(mCurrentCameraId);
        } catch (Exception e) {
            DebugUtils.error("Failed to open camera!", e);
            ServerLogger.getLogger(getClass()).warn(getContext(), "Failed to open camera!");
        }
        return c;
    }

    public void takePicture() {
        if (mCamera != null && mPictureCallback != null) {
            try {
                // Only the JPEG callback is passed; the shutter, raw and postview callbacks are
                // null.
                mCamera.takePicture(null, null, null, mPictureCallback);
            } catch (RuntimeException ex) {
                DebugUtils.error(getClass().getName(), ex);
            }
        }
    }

    public void releaseCamera() {
        // Synchronized so two calls cannot release the same camera; clearing the field makes later
        // calls do nothing.
        synchronized (this) {
            if (mCamera != null) {
                // The listener hears first so its owner removes this view before the camera stops.
                mListener.onReleasePreview();
                mCamera.cancelAutoFocus();
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void focus() {
        List<String> modes = mParameters.getSupportedFocusModes();
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(mParameters);
        }
    }

    public void changeFlashType(String type) {
        // Flash is skipped on one device model and before a camera is open; the preview is
        // restarted after the parameters change.
        if (!Build.MODEL.equalsIgnoreCase("SM-G900F") && mCamera != null && mParameters != null) {
            mParameters.setFlashMode(type);
            mCamera.setParameters(mParameters);
            mCamera.startPreview();
        }
    }

    public void setCurrentCameraId(int id) {
        mCurrentCameraId = id;
    }

    public int getCurrentCameraId() {
        return mCurrentCameraId;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Sizes are chosen only after initCamera fills the supported lists; the picture size uses
        // the same selector as the preview size.
        if (mSupportedPreviewSizes != null && mSupportedPictureSizes != null) {
            mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
            mPictureSize = getOptimalPreviewSize(mSupportedPictureSizes, width, height);
        }
    }

    /**
     * The target is height over width while each size's ratio is width over height, so a portrait
     * view matches landscape camera sizes. The first pass keeps sizes within 0.1 of the target and
     * takes the height closest to h; if none fit, the second pass ignores ratio, and an empty list
     * gives null. Example: a 1080x1920 view gives 1.778, and size 1920x1080 passes with a height
     * gap of 840.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minRatioDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minRatioDiff) {
                optimalSize = size;
                minRatioDiff = Math.abs(size.height - h);
            }
        }

        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * onPreviewFrame fires right after a camera is opened, and onReleasePreview just before an
     * open camera is released.
     */
    public interface CameraViewListener {
        void onPreviewFrame();

        void onReleasePreview();
    }

    public void setCameraViewListener(CameraViewListener cameraViewListener) {
        mListener = cameraViewListener;
    }

    public void setOnPictureTakenListener(Camera.PictureCallback callback) {
        mPictureCallback = callback;
    }
}
