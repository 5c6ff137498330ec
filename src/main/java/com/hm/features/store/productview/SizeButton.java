/*
 * Builds one size-selection button as a layered RelativeLayout: a selection highlight, the button
 * background, an "unavailable" overlay and a text label. Labels of two characters or fewer use the
 * small layout, where every layer comes from XML. Longer labels use the large layout, and the
 * constructor creates the three image layers in code, sized from fixed dimensions or from the
 * measured label width. Callers attach getView() to their own hierarchy, then change state through
 * setPressed, setSelected and setUnavailable, which only swap images, visibility, alpha and text
 * color.
 */
package com.hm.features.store.productview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;

public class SizeButton {

    /**
     * Labels up to this length get the small layout: "M" and "XL" are small, "XXL" is large.
     */
    private static final int SMALL_UPPER_LIMIT = 2;
    /**
     * Large labels longer than this take their width from the measured text instead of a fixed
     * dimension: "XXL" (3) gets the fixed width, "36/38" (5) gets the measured width.
     */
    private static final int LARGE_UPPER_LIMIT = 3;

    /**
     * Root of the inflated layout; it is returned by getView and is the parent of every layer.
     */
    private RelativeLayout mThis;

    private ImageView mSelected;
    private ImageView mButton;
    private ImageView mUnavailable;

    private TextView mTextView;

    /**
     * Records the last value passed to setUnavailable and stays false until that is first called.
     */
    private boolean mIsUnavailable;
    private Context mContext;
    private String mSizeCode;

    public SizeButton(final Context context, final String textName, final String sizeCode) {

        mContext = context;
        mSizeCode = sizeCode;

        int resourceId;
        boolean isLarge = false;
        if (textName.length() > SMALL_UPPER_LIMIT) {
            resourceId = R.layout.abstract_viewer_size_button_large;
            isLarge = true;
        } else {
            resourceId = R.layout.abstract_viewer_size_button_small;
        }

        // Inflated with no parent, so nothing is attached until the caller adds getView()
        // somewhere.
        mThis = (RelativeLayout) LayoutInflater.from(mContext).inflate(resourceId, null);
        mTextView = (TextView) mThis.findViewById(R.id.abstract_viewer_size_button_textview);
        mTextView.setText(textName);

        if (isLarge) {
            // Measures the label before any layout pass so that getMeasuredWidth has a value for
            // labels longer than LARGE_UPPER_LIMIT.
            mTextView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int height = mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_height);
            int width;

            // For example, a five-character label is as wide as its measured text plus the
            // extra-width dimension, while a three-character label uses the fixed button width.
            if (textName.length() > LARGE_UPPER_LIMIT) {
                width = mTextView.getMeasuredWidth() + mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_extra_width);
            } else {
                width = mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_width);
            }

            // The highlight starts hidden and is larger than the button by the "selected" extra
            // dimensions, so it shows as a rim around the button.
            mSelected = new ImageView(mContext);
            mSelected.setScaleType(ImageView.ScaleType.FIT_XY);
            mSelected.setImageResource(R.drawable.shop_item_details_button_selected);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width + mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_selected_extra_width),
                    mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_selected_height));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Inserting at indices 0, 1 and 2 pushes the label inflated from XML after these
            // layers, so the label draws on top of the highlight, the button and the overlay.
            mThis.addView(mSelected, 0, params);
            mSelected.setVisibility(View.INVISIBLE);

            mButton = new ImageView(mContext);
            mButton.setScaleType(ImageView.ScaleType.FIT_XY);
            mButton.setImageResource(R.drawable.shop_item_details_button_size);

            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mThis.addView(mButton, 1, params);

            mUnavailable = new ImageView(mContext);
            mUnavailable.setScaleType(ImageView.ScaleType.FIT_XY);
            // Picks the overlay image by the same length rule that picked the width.
            if (textName.length() > LARGE_UPPER_LIMIT) {
                mUnavailable.setImageResource(R.drawable.shop_item_details_unavailable_unlimited);
            } else {
                mUnavailable.setImageResource(R.drawable.shop_item_details_unavailable_big);
            }

            params = new RelativeLayout.LayoutParams(width + mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_disabled_extra_width), mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_size_button_disabled_height));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mThis.addView(mUnavailable, 2, params);
            mUnavailable.setVisibility(View.INVISIBLE);

        } else {
            // The small layout already holds all three layers, found here by id; the state setters
            // below rely on these fields being set.
            mSelected = (ImageView) mThis.findViewById(R.id.abstract_viewer_size_button_imageview_selected);
            mButton = (ImageView) mThis.findViewById(R.id.abstract_viewer_size_button_imageview_main);
            mUnavailable = (ImageView) mThis.findViewById(R.id.abstract_viewer_size_button_imageview_unavailable);
        }
    }

    public View getView() {
        return mThis;
    }

    /**
     * Swaps the button drawable only. Pressed and selected are independent, so both can show at
     * once.
     */
    public void setPressed(final boolean pressed) {
        if (pressed) {
            mButton.setImageResource(R.drawable.shop_item_details_button_size_pressed);
        } else {
            mButton.setImageResource(R.drawable.shop_item_details_button_size);
        }
    }

    public void setSelected(final boolean selected) {
        mSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Suppresses the deprecation warnings for Resources.getColor(int) and ImageView.setAlpha(int)
     * below.
     */
    @SuppressWarnings("deprecation")
    public void setUnavailable(final boolean unavailable) {
        if (unavailable) {
            mUnavailable.setVisibility(View.VISIBLE);
            // 127 of 255 is about half opacity, which dims both the button and the overlay; the
            // else branch restores full opacity (255).
            mButton.setAlpha(127);
            mUnavailable.setAlpha(127);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.size_button_text_disabled));
        } else {
            mUnavailable.setVisibility(View.INVISIBLE);
            mButton.setAlpha(255);
            mUnavailable.setAlpha(255);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.text_white_normal));
        }

        mIsUnavailable = unavailable;
    }

    public boolean isUnavailable() {
        return mIsUnavailable;
    }

    /**
     * Reads the label back from the TextView; only the constructor sets that text, so this returns
     * the textName passed in.
     */
    public String getSize() {
        return mTextView.getText().toString();
    }

    public String getSizeCode() {
        return mSizeCode;
    }
}
