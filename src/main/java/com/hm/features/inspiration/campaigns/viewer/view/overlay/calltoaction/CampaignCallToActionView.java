/*
 * Styles a text button from a call-to-action model and routes clicks to the model's app link.
 * Colors are parsed from the model's strings, with a fixed fallback pair when parsing fails. A
 * fully transparent background selects a text-only style, in which the text and the triangle icon
 * change color when pressed. Otherwise the background itself gets a pressed shade and the triangle
 * is tinted with the text color.
 */
package com.hm.features.inspiration.campaigns.viewer.view.overlay.calltoaction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;
import com.hm.widget.ColorStateListDrawable;
import com.hm.widget.TrueTypeTextView;

public class CampaignCallToActionView extends TrueTypeTextView {

	private int mPrimaryTextColor;
	private int mPrimaryBackgroundColor;

	public CampaignCallToActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallToActionModel(final CallToActionModel callToActionModel) {

		try {
			// Invalid color codes fall back to default colors instead of crashing.
			mPrimaryTextColor = Color.parseColor(callToActionModel.getTextColor());
			mPrimaryBackgroundColor = Color.parseColor(callToActionModel.getBackgroundColor());
		} catch (IllegalArgumentException e) {
			DebugUtils.warn("Failed to parse cta color", e);

			// Default color combination: white text on a dark background.
			mPrimaryTextColor = getResources().getColor(R.color.text_white);
			mPrimaryBackgroundColor = getResources().getColor(R.color.text_dark_normal);
		}

		// Only alpha is checked, so any color with alpha 00, such as #00FFFFFF, selects text-only
		// mode whatever its RGB part.
		boolean textOnlyMode = Color.alpha(mPrimaryBackgroundColor) == 0;
		if (textOnlyMode) {
			setupTextOnlyColors();
		} else {
			setupTextWithBackgroundColors();
		}

		setText(callToActionModel.getText());
		// The listener captures this model, so a later call replaces both the text and the click
		// target.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Router.gotoLink(callToActionModel.getAppLink(), getContext());
			}
		});
	}

	private void setupTextWithBackgroundColors() {
		setTextColor(mPrimaryTextColor);

		int pressedBackgroundColor;
		// This is an exact match: only opaque black, such as #000000 or #FF000000, gets the black
		// pressed shade. Every other color, near-black included, gets the white pressed shade.
		if(mPrimaryBackgroundColor == Color.BLACK) {
			pressedBackgroundColor = getResources().getColor(R.color.campaign_call_to_action_background_black_pressed);
		} else {
			pressedBackgroundColor = getResources().getColor(R.color.campaign_call_to_action_background_white_pressed);
		}

		StateListDrawable stateListDrawable = createStateListDrawable(mPrimaryBackgroundColor, pressedBackgroundColor);
		setBackground(stateListDrawable);

		Drawable triangle = getTriangleDrawable();
		// MULTIPLY tints the triangle toward the text color so the arrow matches the label.
		triangle.setColorFilter(mPrimaryTextColor, PorterDuff.Mode.MULTIPLY);
		setTriangleDrawable(triangle);
	}

	private void setupTextOnlyColors() {
		// The background color here has zero alpha, so it draws fully transparent.
		setBackgroundColor(mPrimaryBackgroundColor);

		int textPressedColor = getResources().getColor(R.color.campaign_call_to_action_text_without_background_pressed);
		ColorStateList colorStateList = createColorStateList(mPrimaryTextColor, textPressedColor);
		setTextColor(colorStateList);

		ColorStateListDrawable stateListDrawable = new ColorStateListDrawable(
				getTriangleDrawable(),
				mPrimaryTextColor,
				textPressedColor
		);
		setTriangleDrawable(stateListDrawable);
	}

	private void setTriangleDrawable(Drawable triangle) {
		// Places the triangle left of the text at its intrinsic size, with the padding from
		// resources between them.
		setCompoundDrawablesWithIntrinsicBounds(triangle, null, null, null);
		setCompoundDrawablePadding(
			getResources().getDimensionPixelSize(R.dimen.campaign_details_call_to_action_triangle_padding)
		);
	}

	private Drawable getTriangleDrawable() {
		return getResources().getDrawable(R.drawable.campaign_call_to_action_triangle);
	}

	private StateListDrawable createStateListDrawable(int normalColor, int pressedColor) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// A minus sign on a state attribute means the state must be absent, so the two entries
		// split not-pressed and pressed with no overlap.
		stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(normalColor));
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		return stateListDrawable;
	}

	private ColorStateList createColorStateList(int normalColor, int pressedColor) {
		// Same not-pressed then pressed split as createStateListDrawable; colors[i] applies to
		// states[i].
		int[][] states = {{-android.R.attr.state_pressed}, {android.R.attr.state_pressed}};
		int[] colors = {normalColor, pressedColor};
		return new ColorStateList(states, colors);
	}
}
