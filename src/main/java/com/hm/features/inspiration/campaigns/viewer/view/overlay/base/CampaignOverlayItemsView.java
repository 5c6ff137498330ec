/*
 * Base frame layout that places one child view for each overlay model at coordinates computed by a
 * CampaignCoordinatesHelper. The models must be set before the view first gets a nonzero size. At
 * that point a one-shot global layout listener gives the view's width and height to the helper,
 * clears the children and creates a view per model through the subclass's createViewForModel. Each
 * later layout pass moves the measured children to their computed points, pairing views and models
 * by list index.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.base;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignCoordinatesHelper;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CampaignOverlayItemsView<MODEL extends CampaignOverlayItemModel> extends FrameLayout {

    protected CampaignCoordinatesHelper mCampaignCoordinatesHelper;
    private List<MODEL> mOverlayItemModels;
    /**
     * Filled in the same order as the model list, so view i here belongs to model i.
     */
    protected final List<View> mOverlayItemViews = new ArrayList<View>();

    public CampaignOverlayItemsView(final Context context) {
        super(context);
        init();
    }

    public CampaignOverlayItemsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mCampaignCoordinatesHelper = new CampaignCoordinatesHelper();
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Keeps the tracked list in step with the real children, since layoutChildViews walks this
        // list.
        mOverlayItemViews.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOverlayItemModels != null) {
            layoutChildViews();
        }
    }

    public void addAllChildViews() {
        for (final MODEL overlayItemModel : mOverlayItemModels) {
            View overlayItemView = createViewForModel(overlayItemModel);
            addView(overlayItemView);
            mOverlayItemViews.add(overlayItemView);
        }
    }

    public abstract View createViewForModel(final MODEL overlayItemModel);

    public void layoutChildViews() {
        for (int i = 0; i < mOverlayItemViews.size(); i++) {
            View campaignOverlayItemView = mOverlayItemViews.get(i);
            // Views not yet measured are skipped and get placed on a later layout pass.
            if (campaignOverlayItemView.getMeasuredHeight() > 0) {
                CampaignOverlayItemModel model = mOverlayItemModels.get(i);
                Point point = mCampaignCoordinatesHelper
                        .getCoordinatesForCampaignOverlayItem(model, campaignOverlayItemView.getMeasuredWidth(), campaignOverlayItemView.getMeasuredHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    campaignOverlayItemView.setX(point.x);
                    campaignOverlayItemView.setY(point.y);
                } else {
                    // Before Honeycomb there is no setX or setY, so a zero-length translation that
                    // is kept after it ends shifts the view visually to the point.
                    TranslateAnimation animation = new TranslateAnimation((float) 0, point.x, (float) 0, point.y);
                    animation.setFillAfter(true);
                    animation.setDuration(0);
                    campaignOverlayItemView.startAnimation(animation);
                }
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Acts only once the view has real dimensions, since the helper needs them to position
            // items. The listener then removes itself, so children are built on that first pass
            // only.
            if (CampaignOverlayItemsView.this.getHeight() > 0 && CampaignOverlayItemsView.this.getWidth() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mCampaignCoordinatesHelper.setOverlayViewDimensions(CampaignOverlayItemsView.this.getWidth(), CampaignOverlayItemsView.this.getHeight());
                removeAllViews();
                if (mOverlayItemModels != null) {
                    addAllChildViews();
                }
            }
        }
    };

    /**
     * Only stores the list and builds no views, so call it before the first layout with a nonzero
     * size.
     */
    public void setOverlayItemModels(List<MODEL> overlayItemModels) {
        mOverlayItemModels = overlayItemModels;
    }
}
