/*
 * Turns a teaser model into a view model that carries its layout and text styling. buildViewModel
 * wraps the model and attaches presentation info. If the teaser names a preset, the box and text
 * settings come from resources whose names are built from the preset string; otherwise they come
 * from the teaser's own position, alignment, size, style and color values. Resources are found by
 * reflecting over the generated R classes by name, so a missing name fails only at run time: it
 * throws outside release builds and gives a default value in release builds.
 */
package com.hm.cms.component.teaser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.hm.R;
import com.hm.cms.component.teaser.model.TeaserModel;
import com.hm.cms.component.teaser.model.TeaserViewModel;
import com.hm.cms.component.teaser.model.TextViewModel;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state apart from string constants, and every method is static.
 */
public class TeaserViewModelBuilder {

    /**
     * These four presets take their box alignment from the teaser's text position; any other
     * preset uses one fixed alignment from its resources.
     */
    private static final String CREATIVE_FOCUS_TOP = "creativeFocusTop";
    private static final String CREATIVE_FOCUS_BOTTOM = "creativeFocusBottom";
    private static final String SGI_TOP = "sgiTop";
    private static final String SGI_BOTTOM = "sgiBottom";

    public static TeaserViewModel buildViewModel(TeaserModel teaserModel, Context context) {
        TeaserViewModel viewModel = new TeaserViewModel(teaserModel);

        // The presentation info is fully built before it is attached, and the view model keeps the
        // original teaser model alongside it.
        TeaserViewPresentationInfo presentationInfo = buildPresentationInfo(teaserModel, context);

        viewModel.setPresentationInfo(presentationInfo);

        return viewModel;
    }

    private static TeaserViewPresentationInfo buildPresentationInfo(TeaserModel teaserModel, Context context) {
        TeaserViewPresentationInfo presentationInfo = new TeaserViewPresentationInfo();
        String preset = teaserModel.getPreset();
        String textPosition = teaserModel.getTextPosition();
        // TextUtils.isEmpty treats null and "" alike, so a teaser with either one takes the
        // API-driven branch.
        if (!TextUtils.isEmpty(preset)) {
            presentationInfo.setTextViewModels(buildTextViewsFromPreset(teaserModel, preset, context));
            presentationInfo.setTextBoxViewModel(buildTextBoxFromPreset(preset, textPosition, context));
        } else {
            presentationInfo.setTextViewModels(buildTextViewsFromAPI(teaserModel, context));
            presentationInfo.setTextBoxViewModel(buildTextBoxFromAPI(teaserModel));
        }

        // These three values are read directly through R.integer rather than by reflection, so
        // they apply to both branches and a missing one fails at compile time.
        presentationInfo.setMargin(context.getResources().getInteger(R.integer.teaser_margin));

        presentationInfo.setEffectViewPadding(context.getResources().getInteger(R.integer.teaser_effect_margins));

        presentationInfo.setEffectStrokeWidth(context.getResources().getInteger(
                R.integer.teaser_effect_stroke_width));

        return presentationInfo;
    }

    private static TextBoxViewModel buildTextBoxFromAPI(TeaserModel teaserModel) {
        TextBoxViewModel textBoxViewModel = new TextBoxViewModel();

        // A switch on a null String throws NullPointerException, so null becomes "" first; "" and
        // any unknown position fall to the default and center the box.
        switch (teaserPropertyNullCheck(teaserModel.getTextPosition())) {
            case "topLeft":
                textBoxViewModel.setVerticalAlign("top");
                textBoxViewModel.setHorizontalAlign("left");
                break;
            case "topCenter":
                textBoxViewModel.setVerticalAlign("top");
                textBoxViewModel.setHorizontalAlign("center");
                break;
            case "topRight":
                textBoxViewModel.setVerticalAlign("top");
                textBoxViewModel.setHorizontalAlign("right");
                break;
            case "centerLeft":
                textBoxViewModel.setVerticalAlign("center");
                textBoxViewModel.setHorizontalAlign("left");
                break;
            case "centerCenter":
                textBoxViewModel.setVerticalAlign("center");
                textBoxViewModel.setHorizontalAlign("center");
                break;
            case "centerRight":
                textBoxViewModel.setVerticalAlign("center");
                textBoxViewModel.setHorizontalAlign("right");
                break;
            case "bottomLeft":
                textBoxViewModel.setVerticalAlign("bottom");
                textBoxViewModel.setHorizontalAlign("left");
                break;
            case "bottomCenter":
                textBoxViewModel.setVerticalAlign("bottom");
                textBoxViewModel.setHorizontalAlign("center");
                break;
            case "bottomRight":
                textBoxViewModel.setVerticalAlign("bottom");
                textBoxViewModel.setHorizontalAlign("right");
                break;
            default:
                textBoxViewModel.setVerticalAlign("center");
                textBoxViewModel.setHorizontalAlign("center");
                break;
        }

        // Unknown or absent alignments also default to centered text.
        switch (teaserPropertyNullCheck(teaserModel.getTextAlignment())) {
            case "center":
                textBoxViewModel.setTextAlignment("center");
                break;
            case "left":
                textBoxViewModel.setTextAlignment("left");
                break;
            case "right":
                textBoxViewModel.setTextAlignment("right");
                break;
            default:
                textBoxViewModel.setTextAlignment("center");
                break;
        }

        // API-driven boxes always stack vertically on a transparent background; padding is never
        // set here, so it keeps its int default of 0.
        textBoxViewModel.setOrientation("vertical");
        textBoxViewModel.setGroupVignetteAndLegalWithRestOfText(true);
        textBoxViewModel.setBackgroundColor(Color.TRANSPARENT);
        return textBoxViewModel;
    }

    private static List<TextViewModel> buildTextViewsFromAPI(TeaserModel teaserModel, Context context) {
        List<TextViewModel> viewModels = new ArrayList<>();
        // The ten entries fix the slot order, so headline is always index 2 and vignette index 0.
        // "NOT USED" entries still get a TextViewModel that carries only its name, so the list
        // always has exactly ten entries.
        String[] fields = {"vignette", "NOT USED", "headline", "preamble", "NOT USED", "textOne", "NOT USED",
                "NOT USED", "countdownTime", "NOT USED"};
        for (String field : fields) {
            TextViewModel textViewModel = new TextViewModel();
            textViewModel.setName(field);
            viewModels.add(textViewModel);
            if (!"NOT USED".equals(field)) {

                //Font color
                textViewModel.setFontColor(getFontColorFromAPIModel(teaserModel));

                //Font Size
                String textSize = teaserPropertyNullCheck(teaserModel.getTextSize()).toLowerCase();
                // For example, field "headline" with text size "Large" reads integer resource
                // "teaser_headline_large_size"; an empty size leaves the font size unset.
                if (!TextUtils.isEmpty(textSize)) {
                    String resourceId = "teaser_" + field + "_" + textSize + "_size";
                    textViewModel.setFontSize(getInteger(resourceId, context));
                }

                //Font
                String textStyle = teaserPropertyNullCheck(teaserModel.getTextStyle()).toLowerCase();
                // For example, field "preamble" with text style "Bold" reads string resource
                // "teaser_preamble_bold_font".
                if (!TextUtils.isEmpty(textStyle)) {
                    String resourceId = "teaser_" + field + "_" + textStyle + "_font";
                    textViewModel.setFontName(getString(resourceId, context));
                }


            }
        }
        //Letter spacing for the vignette
        viewModels.get(0).setLetterSpacing(0.3f);
        // The vignette at index 0 has had its letter spacing fixed at 0.3 just above, whatever the
        // teaser values.
        return viewModels;
    }

    private static TextBoxViewModel buildTextBoxFromPreset(String preset, String textPosition, Context context) {
        TextBoxViewModel boxViewModel = new TextBoxViewModel();
        // For example, preset "sgiTop" with position "bottomRight" splits into "bottom" and
        // "Right", giving "sgiTop_text_box_vertical_align_bottom" and
        // "sgiTop_text_box_horizontal_align_right". Other presets, or an empty position, use the
        // unsuffixed names.
        if (!TextUtils.isEmpty(textPosition)
                && (preset.equals(CREATIVE_FOCUS_TOP) || preset.equals(CREATIVE_FOCUS_BOTTOM) || preset.equals
                (SGI_TOP) || preset.equals(SGI_BOTTOM))) {
            String[] splitResult = StringUtils.splitByCharacterTypeCamelCase(textPosition);
            boxViewModel.setVerticalAlign(getString(preset + "_text_box_vertical_align_" +
                    splitResult[0].toLowerCase(), context));
            boxViewModel.setHorizontalAlign(getString(preset + "_text_box_horizontal_align_" +
                    splitResult[1].toLowerCase(), context));
        } else {
            boxViewModel.setHorizontalAlign(getString(preset + "_text_box_horizontal_align", context));
            boxViewModel.setVerticalAlign(getString(preset + "_text_box_vertical_align", context));
        }
        // Every preset must define these five resources, because the teaser model has no say in
        // them.
        boxViewModel.setTextAlignment(getString(preset + "_text_box_text_align", context));
        boxViewModel.setOrientation(getString(preset + "_text_box_orientation", context));
        boxViewModel.setBackgroundColor(getColor(preset + "_text_box_background_color", context));
        boxViewModel.setPadding(getInteger(preset + "_text_box_padding", context));
        boxViewModel.setGroupVignetteAndLegalWithRestOfText(getBoolean(preset +
                "_vignette_and_legal_using_text_position", context));
        return boxViewModel;
    }

    private static List<TextViewModel> buildTextViewsFromPreset(TeaserModel teaserModel, String preset, Context
            context) {
        List<TextViewModel> viewModels = new ArrayList<>();
        // Slots 1 to 10 read names such as "<preset>_text_3_size". Any exception in a slot drops
        // that whole slot and the loop goes on, so the list may hold fewer than ten entries and a
        // list index need not equal i - 1.
        for (int i = 1; i <= 10; i++) {
            TextViewModel textViewModel = new TextViewModel();
            try {
                textViewModel.setName(getString(preset + "_text_" + i + "_name", context));
                textViewModel.setPaddingBottom(getInteger(preset + "_text_" + i + "_padding_bottom", context));
                textViewModel.setFontSize(getInteger(preset + "_text_" + i + "_size", context));
                // Font color always comes from the teaser model, even on the preset path.
                textViewModel.setFontColor(getFontColorFromAPIModel(teaserModel));
                textViewModel.setFontName(getString(preset + "_text_" + i + "_font", context));
                // Letter spacing is stored as a string resource and parsed here. Non-numeric text
                // throws NumberFormatException, and a null from a missing resource in release
                // builds throws NullPointerException; either one drops the slot.
                textViewModel.setLetterSpacing(Float.parseFloat(getString(preset + "_text_" + i +
                        "_letter_spacing", context)));
                viewModels.add(textViewModel);
            } catch (Exception e) {
                DebugUtils.log("Couldn't find resource when generating teaser presets: " + e.getMessage());
            }
        }
        return viewModels;
    }

    /**
     * Shares its pattern with getInteger, getString and getColor: look up the id by reflection,
     * read the resource if found, throw outside release builds, otherwise return a default (false
     * here).
     */
    private static boolean getBoolean(String resourceId, Context context) {
        int id = getResourceId(resourceId, R.bool.class);
        if (id >= 0) {
            return context.getResources().getBoolean(id);
        } else if (!BuildConfigUtil.isReleaseBuildType()) {
            throw new RuntimeException("Resource: " + resourceId + " is not available");
        } else {
            return false;
        }
    }

    /**
     * Any exception from Color.parseColor, for a malformed or absent color string, falls back to
     * black and logs a warning.
     */
    private static int getFontColorFromAPIModel(TeaserModel teaserModel) {
        int fontColor;
        try {
            fontColor = Color.parseColor(teaserModel.getTextColor());
        } catch (Exception e) {
            fontColor = Color.BLACK;
            DebugUtils.warn("Couldn't parse API color", e);
        }
        return fontColor;
    }

    // Looks up a generated resource field by name; -1 when it does not exist
    private static int getResourceId(String resourceId, Class<?> clazz) {
        try {
            // Finds the static int field in the given generated R class whose name matches exactly
            // and reads its value with a null receiver. Any failure returns -1, and callers treat
            // a negative result as missing.
            Field field = clazz.getDeclaredField(resourceId);
            return field.getInt(null);
        } catch (Exception e) {
            DebugUtils.log(e.getMessage());
            return -1;
        }
    }

    /**
     * Returns 0 for a missing resource in release builds.
     */
    private static int getInteger(String resourceId, Context context) {
        int id = getResourceId(resourceId, R.integer.class);
        if (id >= 0) {
            return context.getResources().getInteger(id);
        } else if (!BuildConfigUtil.isReleaseBuildType()) {
            throw new RuntimeException("Resource: " + resourceId + " is not available");
        } else {
            return 0;
        }
    }

    /**
     * Returns null for a missing resource in release builds, so callers may store null alignments
     * or names.
     */
    private static String getString(String resourceId, Context context) {
        int id = getResourceId(resourceId, R.string.class);
        if (id >= 0) {
            return context.getResources().getString(id);
        } else if (!BuildConfigUtil.isReleaseBuildType()) {
            throw new RuntimeException("Resource: " + resourceId + " is not available");
        } else {
            return null;
        }
    }

    /**
     * Returns black for a missing resource in release builds.
     */
    private static int getColor(String resourceId, Context context) {
        int id = getResourceId(resourceId, R.color.class);
        if (id >= 0) {
            return context.getResources().getColor(id);
        } else if (!BuildConfigUtil.isReleaseBuildType()) {
            throw new RuntimeException("Resource: " + resourceId + " is not available");
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Gives the switches and the toLowerCase calls a non-null value.
     */
    private static String teaserPropertyNullCheck(String s) {
        return s == null ? "" : s;
    }
}
