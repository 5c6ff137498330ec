/*
 * Holds the layout settings built for one teaser: a list of per-text styling, the text box model,
 * and three integer spacing values read from resources. It is a plain mutable holder with no
 * checks, and each field stays null or 0 until its setter runs.
 */
package com.hm.cms.component.teaser;

import com.hm.cms.component.teaser.model.TextViewModel;

import java.util.List;

public class TeaserViewPresentationInfo {
    /**
     * Keeps the builder's order; on the API path, index 0 is the vignette.
     */
    private List<TextViewModel> mTextViewModels;
    private TextBoxViewModel mTextBoxViewModel;
    private int mMargin;
    private int mEffectViewPadding;
    private int mEffectStrokeWidth;

    public void setTextViewModels(List<TextViewModel> textViewModels) {
        mTextViewModels = textViewModels;
    }

    public List<TextViewModel> getTextViewModels() {
        return mTextViewModels;
    }

    public void setTextBoxViewModel(TextBoxViewModel textBoxViewModel) {
        mTextBoxViewModel = textBoxViewModel;
    }

    public TextBoxViewModel getTextBoxViewModel() {
        return mTextBoxViewModel;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public int getMargin() {
        return mMargin;
    }

    public void setEffectViewPadding(int effectViewPadding) {
        mEffectViewPadding = effectViewPadding;
    }

    public int getEffectViewPadding() {
        return mEffectViewPadding;
    }

    public void setEffectStrokeWidth(int effectStrokeWidth) {
        mEffectStrokeWidth = effectStrokeWidth;
    }

    public int getEffectStrokeWidth() {
        return mEffectStrokeWidth;
    }
}
