/*
 * Places overlay items on a campaign image that is scaled to fill the overlay view, cropping
 * whichever dimension overflows. Callers set the view size and the image aspect ratio (width over
 * height, 2/3 by default) first, because every calculation reads those fields. willCropHeightWise
 * picks the scaling mode. The two scaled-size getters follow that mode.
 * getCoordinatesForCampaignOverlayItem turns an item's percentage position into view pixels and
 * shifts it by the item's anchor.
 */
package com.hm.features.inspiration.campaigns.viewer.helpers;

import android.graphics.Point;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.VerticalAnchor;

/**
 * Helper to calculate CampaignOverlayItem coordinates and scaling.
 */
public class CampaignCoordinatesHelper {
    /**
     * Width divided by height, so a portrait image of 2 wide by 3 tall; this value is used until
     * setImageAspectRatio is called.
     */
    private static final float DEFAULT_IMAGE_ASPECT_RATIO = 2f / 3;
    private int mOverlayWidth;
    private int mOverlayHeight;
    private float mImageAspectRatio = DEFAULT_IMAGE_ASPECT_RATIO;


    public void setOverlayViewDimensions(int width, int height) {
        mOverlayWidth = width;
        mOverlayHeight = height;
    }

    public void setImageAspectRatio(float aspectRatio){
        mImageAspectRatio = aspectRatio;
    }

    /**
     * The model's left and top are percentages (0 to 100) of the scaled image, and the width and
     * height arguments are the item's own size, used only for anchor offsets. Example: view
     * 1080x1920 (ratio 0.5625, not above 0.667), so the image is 1280 wide and centred; left 50
     * with CENTER and an item 200 wide gives 0.5*1280-100 = 540, minus (1280-1080)/2 = 100, so x
     * is 440.
     */
    public Point getCoordinatesForCampaignOverlayItem(CampaignOverlayItemModel model, int overlayWidth, int overlayHeight) {

        HorizontalAnchor horizontalAnchor = model.getHorizontalAnchor();
        VerticalAnchor verticalAnchor = model.getVerticalAnchor();

        double x = model.getLeft() / 100.0;
        double y = model.getTop() / 100.0;

        int horizontalOffset = 0;
        int verticalOffset = 0;

        // LEFT, or any anchor not listed, keeps offset 0, so the item's left edge sits on the
        // point.
        switch (horizontalAnchor) {
            case CENTER:
                horizontalOffset = (int) (-overlayWidth / 2.0f);
                break;
            case RIGHT:
                horizontalOffset = -overlayWidth;
                break;
        }

        switch (verticalAnchor) {
            case MIDDLE:
                verticalOffset = (int) -(overlayHeight / 2.0f);
                break;
            case BOTTOM:
                verticalOffset = -overlayHeight;
                break;
        }

        // The y coordinate never gets a crop correction, so in height-wise mode it is measured
        // from the image's top, which is the view's top.
        Point requestedPoint = new Point();
        requestedPoint.x = (int) (x * getScaledImageWidth() + horizontalOffset);
        requestedPoint.y = (int) (y * getScaledImageHeight() + verticalOffset);

        Point coordinatePoint = new Point();
        if (willCropHeightWise()) {
            coordinatePoint.x = requestedPoint.x;
            coordinatePoint.y = requestedPoint.y;
        } else {
            // The scaled image is wider than the view and centred, so half the overflow is
            // subtracted to convert image x into view x.
            int xOffset = (int) ((getScaledImageWidth() - mOverlayWidth) / 2.0f);
            coordinatePoint.x = requestedPoint.x - xOffset;
            coordinatePoint.y = requestedPoint.y;
        }

        return coordinatePoint;
    }

    /**
     * In height-wise mode the image takes the view width and its height follows from the ratio,
     * e.g. 1080 / 0.667 gives about 1620.
     */
    public int getScaledImageHeight() {
        if (willCropHeightWise()) {
            float factor = (1 / mImageAspectRatio);
            return (int) (factor * mOverlayWidth);
        } else {
            return mOverlayHeight;
        }
    }

    public int getScaledImageWidth() {
        if (willCropHeightWise()) {
            return mOverlayWidth;
        } else {
            float factor = mImageAspectRatio;
            return (int) (factor * mOverlayHeight);
        }
    }

    private float getOverlayRatio() {
        return (float) mOverlayWidth / (float) mOverlayHeight;
    }

    /**
     * True when the view is relatively wider than the image, so the image is fitted to the view
     * width and overflows vertically; otherwise it is fitted to the height and overflows
     * horizontally.
     */
    public boolean willCropHeightWise() {
        boolean willCropHeightWise = getOverlayRatio() > mImageAspectRatio;
        return willCropHeightWise;
    }
}
