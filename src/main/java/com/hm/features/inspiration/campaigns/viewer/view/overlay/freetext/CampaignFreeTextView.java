/*
 * Renders a free-text overlay as a vertical stack of TextViews, one for each text box in the
 * model. setFreeTextModel stores the model and rebuilds everything. The panel's background,
 * optional transparency and padding come from the model, and each text box gets its own text,
 * size, typeface, alignment and bottom margin, with all boxes sharing one font color. A color that
 * fails to parse falls back to a resource color, and a warning is logged.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.freetext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.TextAlignment;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.TextBoxModel;
import com.hm.utils.DebugUtils;
import com.hm.utils.TypefaceCache;

import java.util.List;
import java.util.Locale;

public class CampaignFreeTextView extends LinearLayout {
    /**
     * Alpha applied to the whole panel, children included, when the model asks for a transparent
     * background.
     */
    public static final float TRANSPARENT_ALPHA = 0.8f;
    private FreeTextModel mFreeTextModel;

    public CampaignFreeTextView(Context context) {
        super(context);
        init();
    }

    public CampaignFreeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void setFreeTextModel(FreeTextModel freeTextModel) {
        mFreeTextModel = freeTextModel;

        updateView();
    }

    private void updateView() {
        // Clears the boxes of any earlier model, so calling setFreeTextModel again replaces them
        // rather than appending to them.
        removeAllViews();

        int backgroundColor;
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown color string; it is
            // caught so that rendering continues with the fallback color.
            backgroundColor = Color.parseColor(mFreeTextModel.getBackgroundColor());
        } catch (IllegalArgumentException ex) {
            backgroundColor = getResources().getColor(R.color.text_dark_normal);
            DebugUtils.warn("Failed to parse free text background color", ex);
        }
        setBackgroundColor(backgroundColor);

        if (mFreeTextModel.isTransparentBackground()) {
            setAlpha(TRANSPARENT_ALPHA);
        }

        // Model paddings and margins are in dp and are converted to pixels by the screen density,
        // for example 8 at density 2.0 gives 16 pixels; the cast drops any fraction.
        float density = getResources().getDisplayMetrics().density;
        int paddingVertical = (int) (mFreeTextModel.getPaddingVertical() * density);
        int paddingHorizontal = (int) (mFreeTextModel.getPaddingHorizontal() * density);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        int fontColor;
        try {
            fontColor = Color.parseColor(mFreeTextModel.getFontColor());
        } catch (IllegalArgumentException ex) {
            fontColor = getResources().getColor(R.color.text_dark_normal);
            DebugUtils.warn("Failed to parse free text font color", ex);
        }
        addAllTextBoxes(mFreeTextModel.getTextBoxModels(), fontColor);
    }

    private void addAllTextBoxes(List<TextBoxModel> textBoxModels, int fontColor) {
        for (TextBoxModel textBoxModel : textBoxModels) {
            addView(createTextBoxView(fontColor, textBoxModel));
        }
    }

    private TextView createTextBoxView(int fontColor, TextBoxModel textBoxModel) {
        String text = textBoxModel.getText();
        // A null text skips upper-casing and is passed to setText as it is; upper-casing uses the
        // device's default locale.
        if (text != null && textBoxModel.isAllCaps()) {
            text = text.toUpperCase(Locale.getDefault());
        }
        int fontSize = textBoxModel.getFontSize();
        Typeface typeface = TypefaceCache.getTypeface(getContext(), textBoxModel.getFontPath());
        // Qualified: View's own TextAlignment annotation would shadow the import here.
        com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.TextAlignment textAlignment = textBoxModel.getTextAlignment();
        float density = getResources().getDisplayMetrics().density;
        int marginBottom = (int) (textBoxModel.getMarginBottom() * density);

        // Each box spans the panel's width inside its padding, so gravity decides where shorter
        // lines sit.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, marginBottom);

        TextView textBoxView = new TextView(getContext());
        textBoxView.setText(text);
        // TextView.setTextSize with a single argument reads the value as scaled pixels (sp).
        textBoxView.setTextSize(fontSize);
        textBoxView.setTypeface(typeface);
        textBoxView.setGravity(textAlignment.asGravity());
        textBoxView.setLayoutParams(layoutParams);
        textBoxView.setTextColor(fontColor);

        return textBoxView;
    }
}
