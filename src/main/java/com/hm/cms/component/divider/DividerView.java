/*
 * Draws a plain View as a solid bar whose color and height come from a DividerViewModel. loadModel
 * stores the model and applies the color, then the height. A null model is stored but leaves the
 * view unchanged.
 */
package com.hm.cms.component.divider;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.utils.DebugUtils;

public class DividerView extends View implements CmsPageComponentView<DividerViewModel> {

    private DividerViewModel mDividerViewModel;

    public DividerView(Context context) {
        super(context);
    }

    @Override
    public void loadModel(DividerViewModel model) {
        this.mDividerViewModel = model;
        if (mDividerViewModel != null) {
            setupDividerBackgroundColor(mDividerViewModel.getBackgroundColor());
            setupDividerHeight(mDividerViewModel.getHeight());
        }
    }

    @Override
    public DividerViewModel getModel() {
        return mDividerViewModel;
    }

    private void setupDividerHeight(float height) {
        // Example: a positive height that converts to 0 pixels is raised to 1 so the divider still
        // shows, while a height of 0 stays 0.
        int newHeight = CmsPageUtils.convertPixels(height, this.getContext());
        if (height > 0.0f && newHeight == 0) { //rounding down to 0 should not happen, let's make it as small as possible
            newHeight = 1;
        }
        // Assumes layout params are already attached, so the view must be in a parent before
        // loadModel runs.
        getLayoutParams().height = newHeight;
        requestLayout();
    }

    private void setupDividerBackgroundColor(String backgroundColor) {
        // White is the fallback when parseColor rejects the string, for example an unknown color
        // name.
        int backgroundColorInt = Color.WHITE;
        try {
            backgroundColorInt = Color.parseColor(backgroundColor);
        } catch (IllegalArgumentException e) {
            DebugUtils.error("Failed to parse backgroundcolor for Divider", e);
        }
        this.setBackgroundColor(backgroundColorInt);
    }

}
