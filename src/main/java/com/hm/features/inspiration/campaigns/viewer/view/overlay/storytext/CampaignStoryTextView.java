/*
 * Shows a story text block made of a vignette, a headline and a preamble, whose three TextViews
 * come from an inflated layout. onFinishInflate looks them up by id, so setStoryTextModel works
 * only on an inflated instance. It fills the texts, applies the headline typeface and a shared
 * font color, and hides each line that the model leaves null.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.storytext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.utils.DebugUtils;
import com.hm.utils.TypefaceCache;

public class CampaignStoryTextView extends LinearLayout {

    /**
     * Bound in onFinishInflate; these stay null on an instance built in code without inflation.
     */
    TextView mVignetteTextView;
    TextView mHeadlineTextView;
    TextView mPreambleTextView;

    public CampaignStoryTextView(Context context) {
        super(context);
    }

    public CampaignStoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVignetteTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_vignette);
        mHeadlineTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_headline);
        mPreambleTextView = (TextView) findViewById(R.id.campaign_viewer_storytext_preamble);
    }

    public void setStoryTextModel(StoryTextModel storyTextModel) {
        mVignetteTextView.setText(storyTextModel.getVignette());
        mPreambleTextView.setText(storyTextModel.getPreamble());
        mHeadlineTextView.setText(storyTextModel.getHeadline());

        Typeface typeface = TypefaceCache.getTypeface(getContext(), storyTextModel.getHeadlineFontPath());
        mHeadlineTextView.setTypeface(typeface);

        // If the color string fails to parse, the error is logged and the three views keep
        // whatever colors they already had.
        try {
            int color = Color.parseColor(storyTextModel.getFontColor());
            mVignetteTextView.setTextColor(color);
            mPreambleTextView.setTextColor(color);
            mHeadlineTextView.setTextColor(color);
        } catch (IllegalArgumentException ex) {
            DebugUtils.error("Failed to parse color for StoryText", ex);
        }
        // Only a null value hides a line; an empty string keeps it visible.
        mVignetteTextView.setVisibility(storyTextModel.getVignette() != null ? View.VISIBLE : View.GONE);
        mHeadlineTextView.setVisibility(storyTextModel.getHeadline() != null ? View.VISIBLE : View.GONE);
        mPreambleTextView.setVisibility(storyTextModel.getPreamble() != null ? View.VISIBLE : View.GONE);
    }
}
