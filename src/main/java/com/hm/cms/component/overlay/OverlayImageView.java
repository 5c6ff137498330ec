/*
 * Loads an overlay's mobile image into a child image view and locks that view's aspect ratio to
 * the model's value.
 */
package com.hm.cms.component.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.json.UrlUtil;

public class OverlayImageView extends FrameLayout {

    private OverlayImageModel mOverlayImage;
    private AspectLockedImageView mLogoImage;

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogoImage = (AspectLockedImageView) findViewById(R.id.splash_image);
    }

    public void loadModel(OverlayImageModel overlayImage) {

        // Reference comparison: the same instance is not loaded twice.
        if (overlayImage == mOverlayImage) return;
        mOverlayImage = overlayImage;

        // With a null or empty mobile path nothing is loaded and the aspect ratio is not locked.
        if (!TextUtils.isEmpty(mOverlayImage.getMobileImagePath())) {

            loadImage();
        }
    }

    private void loadImage() {
        ImageLoader.getInstance(getContext())
                .load(new UrlUtil().createImageUrl(getContext(), mOverlayImage.getMobileImagePath()))
                .into(mLogoImage);

        // The vertical dimension is the one locked to the model's ratio, which is 0 when the model
        // never set it.
        mLogoImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, mOverlayImage.getAspectRatio());
    }
}
