/*
 * Builds one color swatch for an article selector. It inflates a layout with base, selected and
 * unavailable image layers, tints the base drawable with the given color, and, when a color string
 * is given, loads an image from it into the base layer. Callers switch the selected and
 * unavailable overlays, and can read the unavailable flag back.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.hm.R;
import com.hm.images.ImageLoader;

public class ArticleButton {
    private Context mContext;
    private View mView;
    private boolean mIsUnavailable = false;

    private ImageView mSelected;
    private ImageView mButton;
    private ImageView mUnavailable;

    public ArticleButton(Context context, String color, int hexColor) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.abstract_viewer_article_button, null);
        mSelected = (ImageView) mView.findViewById(R.id.abstract_viewer_article_button_imageview_selected);
        mButton = (ImageView) mView.findViewById(R.id.abstract_viewer_article_button_imageview_main);
        mUnavailable = (ImageView) mView.findViewById(R.id.abstract_viewer_article_button_imageview_unavailable);

        // Set color
        Drawable buttonDrawable = mContext.getResources().getDrawable(R.drawable.shop_item_details_button_article_bg);
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same drawable resource.
        buttonDrawable.mutate();
        // The multiply color is zero and hexColor is added, so every pixel's red, green and blue
        // become hexColor while the drawable's alpha is kept.
        buttonDrawable.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, hexColor));

        mButton.setImageDrawable(buttonDrawable);

        // Set image.
        if (color != null) {
            ImageLoader.getInstance(mContext)
                    .load(color)
                    .into(mButton);
        }
    }

    public View getView() {
        return mView;
    }

    public void setSelected(boolean selected) {
        mSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void setUnavailable(boolean unavailable) {
        mIsUnavailable = unavailable;
        // The flag and the overlay visibility are always set together, so isUnavailable matches
        // what is shown.
        mUnavailable.setVisibility(mIsUnavailable ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isUnavailable() {
        return mIsUnavailable;
    }
}
