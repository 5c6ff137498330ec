/*
 * Holds one child view per overlay model and positions each one from its model's coordinates.
 * Models are set first with setOverlayItemModels. When the container first has a nonzero size, a
 * one-time global layout listener passes that size to CampaignCoordinatesHelper, clears old
 * children and builds new ones via createViewForModel. Each later onLayout moves the children to
 * the points the helper computes.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.base;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.hm.features.inspiration.campaigns.viewer.helpers.CampaignCoordinatesHelper;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.CampaignOverlayItemModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CampaignOverlayItemContainerView<MODEL extends CampaignOverlayItemModel> extends FrameLayout {

	private List<MODEL> mOverlayItemModels;

	/**
	 * Kept in the same order as the models, because layoutChildViews pairs view i with model i.
	 */
	protected final List<View> mOverlayItemViews = new ArrayList<>();
	protected CampaignCoordinatesHelper mCampaignCoordinatesHelper;

	public CampaignOverlayItemContainerView(Context context) {
		super(context);
		init();
	}

	public CampaignOverlayItemContainerView(Context context, AttributeSet attrs) {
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
		// Clears the list too, so it never refers to views that are no longer children.
		mOverlayItemViews.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mOverlayItemModels != null) layoutChildViews();
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// A zero size means the container is not laid out yet, so the listener keeps waiting.
			// It removes itself only after a real size is seen, so this setup runs once.
			if (getHeight() > 0 && getWidth() > 0) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mCampaignCoordinatesHelper.setOverlayViewDimensions(getWidth(), getHeight());
				removeAllViews();

				if (mOverlayItemModels != null) addAllChildViews();
			}
		}
	};

	public void addAllChildViews() {
		// Requires the models to be set. Views are added in model order to keep the index pairing
		// with mOverlayItemViews.
		for (MODEL overlayItemModel: mOverlayItemModels) {
			final View overlayItemContentView = createViewForModel(overlayItemModel);
			addView(overlayItemContentView);
			mOverlayItemViews.add(overlayItemContentView);
		}
	}

	public void layoutChildViews() {
		for (int i = 0; i < mOverlayItemViews.size(); i++) {
			View cta = mOverlayItemViews.get(i);
			// Views not measured yet report zero height and are skipped; they are positioned on a
			// later layout pass.
			if (cta.getMeasuredHeight() > 0) {
				MODEL callToActionModel = mOverlayItemModels.get(i);
				Point position = mCampaignCoordinatesHelper.getCoordinatesForCampaignOverlayItem(
						callToActionModel,
						cta.getMeasuredWidth(),
						cta.getMeasuredHeight()
				);

				// setX and setY adjust translation, so the child appears at the computed point
				// whatever position super.onLayout gave it.
				cta.setX(position.x);
				cta.setY(position.y);
			}
		}
	}

	public void setOverlayItemModels(List<MODEL> overlayItemModels) {
		// Stores the list only; views are built by the global layout listener or by an explicit
		// addAllChildViews call.
		mOverlayItemModels = overlayItemModels;
	}

	public abstract View createViewForModel(MODEL model);
}
