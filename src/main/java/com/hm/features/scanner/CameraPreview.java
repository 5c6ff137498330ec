package com.hm.features.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.hm.utils.DebugUtils;

import java.io.IOException;

import net.sourceforge.zbar.Image;

/**
 * This view is responsible for opening the camera view, calculating the correct camera size,
 * positioning the camera view and attaching a preview callback listener to it, so that the camera
 * sends frame data to this view when it's ready.
 */
public class CameraPreview extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Receives camera setup failures and every preview frame.
	 */
	public interface CameraViewListener {

		/**
		 * Called when the camera could not be initialized.
		 */
		void onCameraInitFailed();
		
		/**
		 * Called every time there is a new frame preview available.
		 * 
		 * @param frame Contains the latest image that the camera has shot.
		 */
		void onPreviewFrame(Image frame);
	}
	
	/**
	 * Delay after which a new auto focus is initialized and started.
	 */
	private static final int AUTO_FOCUS_DELAY = 1000;
	
	/**
	 * The actual camera view.
	 */
	private SurfaceView mPreviewSurface;
	
	/**
	 * Set to true when the camera should be released.
	 */
	private boolean mRelease = false;
	
	/**
	 * Listener for changes in the camera view.
	 */
	private CameraViewListener mListener;
	
	/**
	 * The camera object.
	 */
	private Camera mCamera;
	
	/**
	 * Camera preview dimensions.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mPreviewSurfaceWidth;
	private int mPreviewSurfaceHeight;
	
	/**
	 * Callback and Handler for the auto focus logic.
	 * Auto focus must be restarted every second in order to keep it active.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback;
	private Handler mAutoFocusHandler;

	/**
	 * Flags for the asynchronous camera initialization.
	 */
	private boolean mLayedOut = false;
	private boolean mInitOnLayout = false;
	
	/**
	 * Handler for adding the preview surface on the UI thread.
	 */
	private Handler mHandler;
	
	/**
	 * Restarts the auto focus logic.
	 */
	private Runnable mAutoFocusRunnable = new Runnable(){
		
		public void run() {
			
			// The camera may have been released between scheduling and running this, so null is
			// checked again.
			if (mCamera != null) {
				
				try {
					
					mCamera.autoFocus(mAutoFocusCallback);
				} catch (Exception e) {
					
					DebugUtils.error("Failed trying to auto focus", e);
				}
			}
		}
	};

	public CameraPreview(Context context, AttributeSet attrs) {

		super(context, attrs);
		setupAutoFocus();
		
		mHandler = new Handler();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		mLayedOut = true;
		// Starts any initialization that was deferred, but not after release has been requested.
		if (mInitOnLayout && !mRelease) {
			mInitOnLayout = false;
			doInitCamera();
		}
	}
	
	/**
	 * Initializes the camera.
	 * The initialization runs in a separate thread, and if the object hasn't been laid out yet,
	 * it waits until the layout has been calculated. If the camera fails to initialize, the listener is notified.
	 * Camera initialization might fail if:
	 * <ul>
	 * <li>the device doesn't have a built-in camera at all
	 * <li>the camera is used by another application
	 * <li>the camera fails to initialize for no special reason
	 * </ul>
	 */
	protected void initCamera() {
		
		// Clears a previous release request so that a new init can proceed.
		mRelease = false;
		if (mLayedOut) {
			
			doInitCamera();
		} else {
			
			mInitOnLayout = true;
		}
	}
	
	/**
	 * Initializes the camera actually.
	 * 
	 * @see {@link #initCamera()}
	 */
	private void doInitCamera() {
		
		// On re-init the existing surface is detached and reused, not recreated. This callback is
		// added again to the same holder.
		if (mPreviewSurface != null) {
			
			removeAllViews();
		} else {
			
			mPreviewSurface = new SurfaceView(getContext());
		}
		
		SurfaceHolder surfaceHolder = mPreviewSurface.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		
		new Thread(new Runnable() {
			
			public void run() {
				
				// Opening and configuring the camera holds the view's monitor, so releaseCamera on
				// the UI thread waits until this finishes.
				synchronized(CameraPreview.this) {
					
					// A release requested before the thread starts cancels the whole init.
					if (mRelease) {
						
						return;
					}
					
					if (mCamera == null) {
						
						mCamera = openCamera();
					}
					
					if (mCamera != null) {

						setupCameraDisplayOrientation(mCamera);
						setupCameraSize(mCamera);
					
						mHandler.post(new Runnable() {
							
							public void run() {
						
								synchronized (CameraPreview.this) {
			
									removeAllViews();
									
									if (!mRelease && mPreviewSurface != null) {
				
										// Scales the surface to the view width while keeping the
										// swapped preview aspect ratio. The result is centred, so
										// any overflow is cropped by the parent.
										float scaleFactor = (float)getWidth() / mPreviewSurfaceWidth;
										RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(mPreviewSurfaceWidth * scaleFactor), (int)(mPreviewSurfaceHeight * scaleFactor));
										layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
										CameraPreview.this.addView(mPreviewSurface, layoutParams);
									}
								}							
							}
						});
					
						// A release that arrived during setup is completed here so the camera does
						// not stay open.
						if (mRelease) {
							
							releaseCamera();
						}
					} else {
						
						// The listener is called on the worker thread. A null listener throws
						// here.
						mListener.onCameraInitFailed();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Opens camera if present in the device. Otherwise returns null.
	 * 
	 * @return Camera object if there's a camera in the device.
	 */
	private Camera openCamera() {
		
		Camera camera = null;
		try {
			
			// Always opens camera index 0; failure, including a device without that camera, yields
			// null.
			camera = Camera.open(0);
		} catch (RuntimeException e) {
			
			DebugUtils.error("Failed to open camera", e);
		}
			
		return camera;
	}
	
	/**
	 * Turns off the auto focusing and clears the camera view.
	 */
	protected void releaseCamera() {
		
		synchronized(this) {
			
			// Set before the camera check so pending init threads and UI posts see the release.
			mRelease = true;
			
			if (mCamera != null) {
				
				// Stopping before release keeps callbacks from reaching a released camera.
				mCamera.cancelAutoFocus();
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * Sets the appropriate screen orientation for the camera.
	 * 
	 * @param camera Screen orientation is set to this camera object.
	 */
	private void setupCameraDisplayOrientation(Camera camera) {
		
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(0, info);
	    // The sensor orientation is used directly, without accounting for display rotation.
	    camera.setDisplayOrientation(info.orientation);
	}
	
	/**
	 * Sets preview and capture sizes for the camera.
	 * Decides what preview size would be best to use to keep the ratio sensible,
	 * and chooses the largest possible image capture size.
	 * 
	 * @param camera Camera size is set to this object.
	 */
	private void setupCameraSize(Camera camera) {
		
		Camera.Parameters parameters = camera.getParameters();
		
		// The view size must already be known, which is why init waits for layout.
		mPreviewWidth = getWidth();
		mPreviewHeight = getHeight();
		int widthCapture = mPreviewWidth;
		int heightCapture = mPreviewHeight;
		
		// Falls back to the view size itself when no suitable camera size is found.
		CameraUtils.CameraSize cameraSize = CameraUtils.getCameraSizeFor(parameters, mPreviewWidth, mPreviewHeight, widthCapture, heightCapture);
		if (cameraSize != null) {
		
			mPreviewWidth = cameraSize.getPreviewSize().width;
			mPreviewHeight = cameraSize.getPreviewSize().height;
			widthCapture = cameraSize.getPictureSize().width;
			heightCapture = cameraSize.getPictureSize().height;
		}
		
		parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
		parameters.set("orientation", "portrait");
		parameters.setPictureSize(widthCapture,heightCapture);
		camera.setParameters(parameters);
		
		// Width and height are swapped because the preview is shown in portrait.
		mPreviewSurfaceWidth = mPreviewHeight;
		mPreviewSurfaceHeight = mPreviewWidth;
	}
	
	/**
	 * Setups auto focusing in the camera view.
	 */
	private void setupAutoFocus() {
		
		mAutoFocusHandler = new Handler();
		mAutoFocusCallback = new AutoFocusCallBack();
	}
	
	/**
	 * Nothing to do here; the camera is bound in surfaceChanged.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
    }

	/**
	 * Is called whenever there is a change in the camera size
	 * (although should never be since the size is always the same).
	 * The camera preview is bound to the camera and starts it.
	 */
	public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
		
		if (mCamera != null) {
			
			/*
			 * A little delay seems to be needed here to make sure the camera view gets bound correctly to the camera.
			 */
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						mCamera.setPreviewDisplay(holder);
						startPreview();
					} catch (IOException e) {
						
						releaseCamera();
						DebugUtils.error("Failed to bind surface to camera", e);
						if (mListener != null) {
							
							mListener.onCameraInitFailed();
						}
					} catch (RuntimeException e) {
						
						DebugUtils.warn("Failed to start camera preview");
					}
				}
			}, 100);
		}
	}

	/**
	 * Starts the camera preview, the auto focus and the frame callbacks.
	 */
	protected void startPreview() {
		
		synchronized(this) {
			
			if (mCamera != null) {
				
				mCamera.startPreview();
				// Auto focus is restarted by its callback every AUTO_FOCUS_DELAY ms while the
				// camera exists.
				mCamera.autoFocus(mAutoFocusCallback);
				mCamera.setPreviewCallback(this);
			}
		}
	}
	
	/**
	 * Pauses the camera.
	 */
	protected void pausePreview() {
		
		synchronized(this) {
			
			if (mCamera != null) {
				
				mCamera.cancelAutoFocus();
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			}
		}
	}
	
	/**
	 * Called when the object is no longer displayed. Does nothing.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		if (mListener != null) {
			
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			// Y800 is an 8-bit greyscale format. The frame uses the luminance plane at the start
			// of the preview data.
			Image frame = new Image(previewSize.width, previewSize.height, "Y800");
			frame.setData(data);
			mListener.onPreviewFrame(frame);
		}
	}
	
	/**
	 * Sets the camera view listener.
	 * 
	 * @param listener Set this view listener to the object.
	 */
	protected void setCameraViewListener(CameraViewListener listener) {
		
		mListener = listener;
	}

	/**
	 * Callback for auto focusing the camera.
	 * Cancels a failed auto focus and schedules the next one.
	 */
	private class AutoFocusCallBack implements Camera.AutoFocusCallback {

		public void onAutoFocus(boolean success, Camera camera) {
			
			if (!success) {
				
				DebugUtils.warn("Auto focus failed.");
				
				try {
					
					// Uses the field, not the callback's camera parameter. A null field throws,
					// which is caught and logged.
					mCamera.cancelAutoFocus();
				} catch (Exception e) {
					
					DebugUtils.error("Failed to remove the auto focus callback", e);
				}
			}
			
			// Rescheduled after every attempt, success or failure. The runnable stops focusing
			// once the camera is null.
			mAutoFocusHandler.postDelayed(mAutoFocusRunnable, AUTO_FOCUS_DELAY);
		}
	};
}
