/*
 * Builds the section header for the market list: bold, upper-case text with a fixed height and top
 * padding.
 */
package com.hm.settings.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.TypefaceCache;

import java.util.Locale;

@SuppressLint({"ViewConstructor", "AppCompatCustomView"})
public class Region extends TextView {
  public Region(Context context, String text) {
    super(context);

    // Upper-cases with the current default locale, so the result follows that setting; in Turkish,
    // for example, "i" becomes a dotted capital İ.
    text = text.toUpperCase(Locale.getDefault());

    setText(text);
    final Resources resources = context.getResources();
    setHeight(resources.getDimensionPixelSize(R.dimen.market_selector_region_height));

    setTypeface(TypefaceCache.getTypeface(context, context.getString(R.string.font_bold)));

    setTextColor(resources.getColor(R.color.text_dark_normal));
    // getDimension already returns pixels, so the size is applied in PX units.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_medium));

    setPadding(0, resources.getDimensionPixelSize(R.dimen.market_selector_region_padding_top), 0, 0);
  }
}
