/*
 * Static view helpers: showing a text inside its container only when there is text, finding an
 * activity's root layout, and underlining a TextView.
 */
package com.hm.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {
	
	public static void setConditionalText(TextView textView, final View layoutContainer, String text) {
		// Null or empty text hides the container and leaves the TextView's old text in place.
		if (TextUtils.isEmpty(text)) {
			layoutContainer.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			layoutContainer.setVisibility(View.VISIBLE);
		}
	}

    /**
	 * Returns the first child of the activity's content view.
	 */
	public static View getRootViewForActivity(final Activity activity) {
		// A null activity, or a content view that is not a ViewGroup, gives null.
		final View contentView = activity != null ? activity.findViewById(android.R.id.content) : null;
		if (contentView instanceof ViewGroup) {
			return ((ViewGroup) contentView).getChildAt(0);
		}
		return null;
	}
	
	public static void underlineTextView(TextView textView){
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
