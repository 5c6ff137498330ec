/*
 * Image view for a product swatch that shows a fabric image loaded by URL, or a swatch drawable
 * tinted with a fallback color when there is no URL or the load fails.
 */
package com.hm.features.store.productlisting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hm.R;
import com.hm.images.ImageLoader;

@SuppressLint("AppCompatCustomView")
public class SwatchView extends ImageView {


    public SwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFabricImage(String iamgeURL, int fallbackColor) {
        // mutate() keeps the color filter on this instance, so other users of the same drawable
        // resource are not tinted.
        Drawable fallbackDrawable = getResources().getDrawable(R.drawable.product_listing_swatch_color).mutate();
        fallbackDrawable.setColorFilter(fallbackColor, PorterDuff.Mode.SRC_IN);

        if (!TextUtils.isEmpty(iamgeURL)) {
            // The tag lets ImageLoadingScrollHelper pause and resume these loads during scrolling;
            // the tinted drawable shows while loading and on error.
            ImageLoader.getInstance(getContext()).load(iamgeURL).tag("IMAGE_LOADING_TAG").placeholder(fallbackDrawable).error(fallbackDrawable).into(this);
        } else {
            setImageDrawable(fallbackDrawable);
        }
    }

    public void clear() {
        setVisibility(GONE);
    }
}
