/*
 * Shows a text view with a rounded dark-grey background in a PopupWindow anchored to a view.
 * Builder collects the settings, and its show() constructs the Tooltip from them, building the
 * text view and window. It then places the window below the anchor or, with Gravity.TOP, above it.
 * The builder remembers the last tooltip it showed, which setCancelable may dismiss.
 */
package com.hm.utils.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small text bubble shown next to a view, in a popup window. Built with {@link Builder}: the
 * text, where it opens (below or above the anchor), its corner radius, arrow width and text size
 * (dimension resources), and whether a tap outside or on the bubble closes it.
 */
public class Tooltip {

    private final PopupWindow mPopupWindow;

    private Tooltip(final Builder builder) {
        // The text view takes the anchor's context, so a non-null anchor is required before
        // show().
        final TextView textView = new TextView(builder.mAnchor.getContext());
        textView.setText(builder.mText);
        textView.setTextColor(Color.WHITE);
        if (builder.mTextSizeRes != 0) {
            // getDimension already returns pixels, so the size is set in pixel units to avoid
            // scaling it a second time.
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                builder.mAnchor.getResources().getDimension(builder.mTextSizeRes));
        }
        // The arrow width resource serves only as the text padding on all four sides. Without one,
        // the padding is 16 pixels.
        final int padding = builder.mArrowWidthRes != 0
            ? builder.mAnchor.getResources().getDimensionPixelSize(builder.mArrowWidthRes) : 16;
        textView.setPadding(padding, padding, padding, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(builder.mCornerRadius);
        textView.setBackground(background);

        mPopupWindow = new PopupWindow(textView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a cancelable popup is outside-touchable and focusable, which is what lets a tap
        // outside close it.
        mPopupWindow.setOutsideTouchable(builder.mCancelable);
        mPopupWindow.setFocusable(builder.mCancelable);
        if (builder.mDismissOnClick) {
            // The listener reads the field assigned just above, which is set before any click can
            // arrive.
            textView.setOnClickListener(v -> mPopupWindow.dismiss());
        }
    }

    private void show(final Builder builder) {
        if (builder.mGravity == Gravity.TOP) {
            // Measuring with UNSPECIFIED gives the bubble's natural height before it is shown, and
            // the offset below needs that height.
            mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown puts the bubble's top at the anchor's bottom, so moving it up by the
            // anchor height plus the bubble height places it just above. For example, an anchor of
            // 48 and a bubble of 60 give a yoff of -108.
            mPopupWindow.showAsDropDown(builder.mAnchor, 0,
                -builder.mAnchor.getHeight() - mPopupWindow.getContentView().getMeasuredHeight());
        } else {
            mPopupWindow.showAsDropDown(builder.mAnchor);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class Builder {

        private final View mAnchor;
        private final int mStyleRes;
        private CharSequence mText;
        private boolean mCancelable;
        private boolean mDismissOnClick;
        private float mCornerRadius;
        private int mArrowWidthRes;
        /**
         * Any gravity other than Gravity.TOP opens the bubble below the anchor.
         */
        private int mGravity = Gravity.BOTTOM;
        private int mTextSizeRes;
        /**
         * The tooltip from the last show(), or null until show() is called.
         */
        private Tooltip mTooltip;

        public Builder(final View anchor, final int styleRes) {
            mAnchor = anchor;
            mStyleRes = styleRes;
        }

        /** With true, a tap outside the bubble closes it (also one that is showing already). */
        public Builder setCancelable(final boolean cancelable) {
            mCancelable = cancelable;
            if (cancelable && mTooltip != null && mTooltip.isShowing()) {
                mTooltip.dismiss();
            }
            return this;
        }

        public Builder setDismissOnClick(final boolean dismissOnClick) {
            mDismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCornerRadius(final float cornerRadius) {
            mCornerRadius = cornerRadius;
            return this;
        }

        public Builder setArrowWidth(final int dimenRes) {
            mArrowWidthRes = dimenRes;
            return this;
        }

        public Builder setGravity(final int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setTextSize(final int dimenRes) {
            mTextSizeRes = dimenRes;
            return this;
        }

        public Builder setText(final CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * Each call builds and shows a new tooltip. An earlier one stays open until it is
         * dismissed, and only the newest is remembered.
         */
        public Tooltip show() {
            mTooltip = new Tooltip(this);
            mTooltip.show(this);
            return mTooltip;
        }
    }
}
