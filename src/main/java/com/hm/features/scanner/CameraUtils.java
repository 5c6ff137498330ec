/*
 * Picks one preview size and one picture size from the sizes the camera parameters report, and
 * returns them paired in a CameraSize, or null when either list is null or empty. For each list it
 * keeps the smallest-area size whose width and height both reach the preferred values. When no
 * size reaches them, the preview falls back to the first listed size, while the picture falls back
 * to the largest one.
 */
package com.hm.features.scanner;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
    
    public static CameraSize getCameraSizeFor(Camera.Parameters p, int preferredPreviewHeight, int preferredPreviewWidth, int preferredPictureHeight, int preferredPictureWidth) {
        List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = p.getSupportedPictureSizes();

        if (previewSizes == null || previewSizes.isEmpty() || pictureSizes == null || pictureSizes.isEmpty()) {
            return null;
        }
        
        Camera.Size previewSize = previewSizes.get(0);
        // The picture fallback starts from the first picture size. It is only
        // kept if no other picture size beats it.
        Camera.Size pictureSize = pictureSizes.get(0);

        int minimumSize = Integer.MAX_VALUE;
        for (Camera.Size size : previewSizes) {
            int tmpSize = size.height * size.width;
            
            // Example: preferring 1280 wide by 720 high, with sizes 640x480, 1920x1080 and
            // 1280x720, gives 1280x720. Its area of 921600 is below 2073600, and 640x480 fails the
            // width test.
            if (size.width >= preferredPreviewWidth && size.height >= preferredPreviewHeight && tmpSize < minimumSize) {
                previewSize = size;
                minimumSize = tmpSize;
            }
        }

        minimumSize = Integer.MAX_VALUE;

        for (Camera.Size size : pictureSizes) {
            int tmpSize = size.height * size.width;

            if (size.width >= preferredPictureWidth && size.height >= preferredPictureHeight && tmpSize < minimumSize) {
                pictureSize = size;
                minimumSize = tmpSize;
            } else if (minimumSize == Integer.MAX_VALUE && tmpSize > pictureSize.width * pictureSize.height) { // If none of the sizes can fulfill our preferred sizes, get the largest one.
                // minimumSize stays at Integer.MAX_VALUE only until some size meets the
                // preference. After that this largest-area fallback stops, and a later matching
                // size replaces whatever it picked.
                pictureSize = size;
            }
        }

        return new CameraSize(previewSize, pictureSize);
    }
    
    public static class CameraSize {
        private Camera.Size mPreviewSize;
        private Camera.Size mPictureSize;
        
        public CameraSize(Camera.Size previewSize, Camera.Size pictureSize) {
            mPreviewSize = previewSize;
            mPictureSize = pictureSize;
        }
        
        public Camera.Size getPreviewSize() {
            return mPreviewSize;
        }

        public Camera.Size getPictureSize() {
            return mPictureSize;
        }
    }
}
