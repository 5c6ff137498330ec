/*
 * Draws one mobile entrance teaser as a FrameLayout: a full-width image sized by the model's
 * aspect ratio, a white headline box at the bottom start corner, a pressed-state overlay, and a
 * click that routes to the model's app link. loadModel drives every step. Child views are built on
 * the first call and reused on later calls, so the same view can be bound to a new model. The
 * children are added as image, then headline, then overlay, and that order sets which one draws on
 * top.
 */
package com.hm.cms.component.mobileentrance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesTeaserViewModel;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.store.productlisting.cms.departments.DepartmentFragment;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.utils.TypefaceCache;
import com.hm.utils.json.UrlUtil;

public class MobileEntrancesTeaserView extends FrameLayout implements CmsPageComponentView<MobileEntrancesTeaserViewModel> {

    /**
     * Null until loadModel runs, and every setup helper reads it, so none of them may run before
     * it is set.
     */
    private MobileEntrancesTeaserViewModel mMobileEntrancesTeaserViewModel;
    private AspectLockedImageView mEntrancesTeaserImage;
    private TextView mHeadlineView;
    private View mPressedStateOverlay;

    public MobileEntrancesTeaserView(Context context) {
        super(context);
    }

    @Override
    public void loadModel(MobileEntrancesTeaserViewModel mobileEntrancesTeaserViewModel) {
        // Stored first because each of the following steps reads the model.
        this.mMobileEntrancesTeaserViewModel = mobileEntrancesTeaserViewModel;
        setupTeaserLink();
        loadEntrancesTeaserImage();
        setupHeadline();
        setupPressedStateOverlay();
        // Adds a 2 dp bottom padding; at a density of 3.0 this is (int)(2.0 * 3.0) = 6 pixels.
        float displayDensity = getResources().getDisplayMetrics().density;
        setPadding(0, 0, 0, (int) (2.0f * displayDensity));
    }

    @Override
    public MobileEntrancesTeaserViewModel getModel() {
        return mMobileEntrancesTeaserViewModel;
    }

    private void setupHeadline() {
        // The headline is built and styled only once; later binds only update its text and
        // visibility.
        if (mHeadlineView == null) {
            mHeadlineView = new TextView(getContext());
            addView(mHeadlineView);

            // Left padding is reused on the right and top padding on the bottom, each read from an
            // integer resource and passed through CmsPageUtils.convertPixels.
            int portExtrasLandTeasersHeadlinePaddingLeft = CmsPageUtils.convertPixels(getResources()
                    .getInteger(R.integer.entrances_teaser_headline_padding_left), getContext());
            int portExtrasLandTeasersHeadlinePaddingTop = CmsPageUtils.convertPixels(getResources()
                    .getInteger(R.integer.entrances_teaser_headline_padding_top), getContext());
            mHeadlineView.setPadding(portExtrasLandTeasersHeadlinePaddingLeft, portExtrasLandTeasersHeadlinePaddingTop,
                    portExtrasLandTeasersHeadlinePaddingLeft, portExtrasLandTeasersHeadlinePaddingTop);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
            layoutParams
                    .setMargins(0, 0, 0, CmsPageUtils.convertPixels(
                            getResources().getInteger(R.integer.entrances_teaser_headline_margin_bottom),
                            getContext()));
            Typeface typeFace = TypefaceCache.getTypeface(getContext(),
                    getResources().getString(R.string.entrances_teaser_headline_font));
            mHeadlineView.setTypeface(typeFace);

            int textSize = CmsPageUtils.convertPixels(getResources()
                    .getInteger(R.integer.entrances_teaser_headline_size), getContext());
            // The size is applied in raw pixels, so any density scaling has to be in the value
            // returned by convertPixels already.
            mHeadlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            int textColor = getResources().getColor(R.color.entrances_teaser_headline_color);
            mHeadlineView.setTextColor(textColor);
            mHeadlineView.setBackgroundColor(Color.WHITE);
            mHeadlineView.setLayoutParams(layoutParams);
        }
        // A null or empty headline hides the view with GONE. Otherwise it is made VISIBLE again,
        // which matters when a reused view was hidden for an earlier model.
        if (TextUtils.isEmpty(mMobileEntrancesTeaserViewModel.getHeadline())) {
            mHeadlineView.setVisibility(GONE);
        } else {
            mHeadlineView.setVisibility(VISIBLE);
            mHeadlineView.setText(mMobileEntrancesTeaserViewModel.getHeadline());
        }
    }

    private void loadEntrancesTeaserImage() {
        // Created once at full width; FIT_XY stretches the bitmap to fill whatever size the locked
        // ratio gives the view.
        if (mEntrancesTeaserImage == null) {
            mEntrancesTeaserImage = new AspectLockedImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mEntrancesTeaserImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mEntrancesTeaserImage.setLayoutParams(layoutParams);
            addView(mEntrancesTeaserImage);
        }
        // Reapplied on every bind, because a new model may carry a different ratio.
        mEntrancesTeaserImage.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL,
                mMobileEntrancesTeaserViewModel.getImageAspectRatio());
        // A new image request is made on each bind, using a URL built from the model's image path.
        ImageLoader.getInstance(getContext())
                .load(new UrlUtil().createImageUrl(getContext(), mMobileEntrancesTeaserViewModel.getImagePath()))
                .into(mEntrancesTeaserImage);
    }

    private void setupPressedStateOverlay() {
        // Built once and added after the image and headline, so it draws over both.
        if (mPressedStateOverlay == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mPressedStateOverlay = new View(getContext());
            mPressedStateOverlay.setLayoutParams(layoutParams);
            mPressedStateOverlay.setBackgroundResource(R.drawable.general_view_pressed_overlay);
            addView(mPressedStateOverlay);
        }
    }

    private void setupTeaserLink() {
        // The listener is attached only when the current model has an app link. If a later model
        // has none, an earlier listener stays attached, but it checks the current model's link
        // again before doing anything.
        if (!TextUtils.isEmpty(mMobileEntrancesTeaserViewModel.getAppLink())) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mMobileEntrancesTeaserViewModel.getAppLink())) {
                        // The static DepartmentFragment fields are set before Router.gotoLink, so
                        // they already hold this teaser's headline and the click flag when
                        // navigation starts.
                        DepartmentFragment.sStartPageDepartmentName = mMobileEntrancesTeaserViewModel.getHeadline();
                        DepartmentFragment.sIsMobileEntranceTeaserViewClick = true;
                        Router.gotoLink(mMobileEntrancesTeaserViewModel.getAppLink(), getContext());
                    }
                }
            });
        }
    }

}
