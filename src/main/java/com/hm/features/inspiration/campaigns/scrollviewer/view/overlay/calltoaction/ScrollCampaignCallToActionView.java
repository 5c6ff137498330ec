/*
 * A text button whose background and text colours follow one of four CTAStyle values. The style
 * comes either from the CtaButton XML attribute, read once in the constructor, or from a later
 * call to setStyle. Each style pairs a border or solid background with white or black text, and
 * each colour set switches between a normal and a pressed colour.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.calltoaction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.hm.R;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.calltoaction.CTAStyle;
import com.hm.widget.ColorStateListDrawableSrcIn;
import com.hm.widget.TrueTypeTextView;

public class ScrollCampaignCallToActionView extends TrueTypeTextView {
    public ScrollCampaignCallToActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, as when created in code, no style is applied until setStyle is
        // called.
        if(null != attrs){
            setupThisButtonFromIncomingAttributes(attrs);
        }
    }

    private void setupThisButtonFromIncomingAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CtaButton,0,0);
        // Reads index 0 of the CtaButton styleable, defaulting to 0. Values 1 to 4 map to Style1
        // to Style4; 0 or any other value leaves the background and text colour as they are.
        int expectedStyle  = a.getInt(0,0);

        switch (expectedStyle) {
            case 1:
                setStyle(CTAStyle.Style1);
                break;
            case 2:
                setStyle(CTAStyle.Style2);
                break;
            case 3:
                setStyle(CTAStyle.Style3);
                break;
            case 4:
                setStyle(CTAStyle.Style4);
                break;
        }
        // The TypedArray is recycled after every path through the switch.
        a.recycle();
    }

    /**
     * Style1 is a white border with white text and Style2 a black border with black text. Style3
     * is a solid black background with white text. Style4 and any other value take the default, a
     * solid white background with black text.
     */
    public void setStyle(CTAStyle style) {
        Drawable bg;
        ColorStateList textColor;

        switch (style){
            case Style1:
                bg = getWhiteBorderDrawable();
                textColor = getWhiteTextColor();
                break;

            case Style2:
                bg = getBlackBorderDrawable();
                textColor = getBlackTextColor();
                break;

            case Style3:
                bg = getBlackBackgroundDrawable();
                textColor = getWhiteTextColor();
                break;

            default:
                bg = getWhiteBackgroundDrawable();
                textColor = getBlackTextColor();
                break;
        }
        setBackground(bg);
        setTextColor(textColor);
    }

    /**
     * The colour read from the normal resource is passed first and the one from the pressed
     * resource second; the helpers use the first for the unpressed state.
     */
    private Drawable getBlackBorderDrawable() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_black_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_black_pressed);
        return createBorderStateListDrawable(colorPressed, colorNormal);
    }

    private Drawable getWhiteBorderDrawable() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_white_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_white_pressed);
        return createBorderStateListDrawable(colorPressed, colorNormal);
    }

    private Drawable getWhiteBackgroundDrawable() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_white_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_white_pressed);
        return createStateListDrawable(colorPressed, colorNormal);
    }

    private Drawable getBlackBackgroundDrawable() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_black_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_black_pressed);
        return createStateListDrawable(colorPressed, colorNormal);
    }

    /**
     * Text colours are built from the same background colour resources as the matching background.
     */
    private ColorStateList getWhiteTextColor() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_white_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_white_pressed);
        return createColorStateList(colorPressed, colorNormal);
    }

    private ColorStateList getBlackTextColor() {
        int colorPressed = getResources().getColor(R.color.campaign_call_to_action_background_black_normal);
        int colorNormal = getResources().getColor(R.color.campaign_call_to_action_background_black_pressed);
        return createColorStateList(colorPressed, colorNormal);
    }

    /**
     * The unpressed spec is added first, and StateListDrawable uses the first spec that matches. A
     * pressed button fails the first spec and matches the second, so it shows the second argument;
     * otherwise it shows the first.
     */
    private StateListDrawable createStateListDrawable(int colorPressed, int colorNormal) {
        StateListDrawable returnDrawable = new StateListDrawable();
        returnDrawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        returnDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorNormal));
        return returnDrawable;
    }

    /**
     * Wraps the shared border drawable in ColorStateListDrawableSrcIn with the two colours, so
     * only the border shape takes the colour.
     */
    private Drawable createBorderStateListDrawable(int colorPressed, int colorNormal) {
        Drawable drawable = getResources().getDrawable(R.drawable.scroll_campaign_cta_border);
        ColorStateListDrawableSrcIn borderBackgroundDrawable = new ColorStateListDrawableSrcIn(drawable,colorPressed, colorNormal);
        return borderBackgroundDrawable;
    }

    /**
     * ColorStateList takes the first matching row. A disabled button gets the first colour, even
     * when pressed; an enabled pressed button gets the second; an enabled unpressed one gets the
     * first again.
     */
    private ColorStateList createColorStateList(int colorPressed, int colorNormal) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };

        int[] colors = {colorPressed, colorNormal, colorPressed};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }
}
