/*
 * Bubble view showing a product name and either a single price or a sale price beside a
 * struck-through original price. Child views are bound in onFinishInflate, so the setters work
 * only after inflation completes. Each of the two price setters hides the other's views, so one
 * price form is visible at a time, even on a reused bubble.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.widget.TrueTypeTextView;

public class ScrollBubbleView extends LinearLayout {

    private static final int MAX_BUBBLE_WIDTH = 160;

    private TrueTypeTextView mNameTag;
    private TrueTypeTextView mPriceTag;
    private View mSaleAndOriginalPriceTag;
    private TrueTypeTextView mSalePriceTag;
    private TrueTypeTextView mOldPriceTag;

    public ScrollBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNameTag = (TrueTypeTextView) findViewById(R.id.product_name_textview);
        mPriceTag = (TrueTypeTextView) findViewById(R.id.product_price_textview);
        mSaleAndOriginalPriceTag = findViewById(R.id.container_sale_and_original_price);
        mSalePriceTag = (TrueTypeTextView) findViewById(R.id.product_sale_price_textview);
        mOldPriceTag = (TrueTypeTextView) findViewById(R.id.product_old_price_textview);

        // Fixes the name tag width once, right after the name view is bound.
        setTextAreaWidth(MAX_BUBBLE_WIDTH);
    }

    public void hideNameTag() {
        mNameTag.setVisibility(View.GONE);
    }

    public void setNameTag (String productName) {
        mNameTag.setText(productName);
        mNameTag.setVisibility(View.VISIBLE);
    }

    public void setPriceTag (String productPrice) {
        mPriceTag.setText(productPrice);
        mPriceTag.setVisibility(View.VISIBLE);
        mSaleAndOriginalPriceTag.setVisibility(View.GONE);
    }

    private void setTextAreaWidth (final int maxWidthInDP) {
        float densityFactor = getResources().getDisplayMetrics().density;
        // Rounded up: 160 dp at density 1.33 is 212.8, giving 213 px; at density 2.0 it gives 320
        // px.
        final int maxWidthInPixel = (int) Math.ceil(maxWidthInDP * densityFactor);

        // Only the name tag gets this width. The params object is edited in place, so
        // requestLayout is what applies the change.
        mNameTag.getLayoutParams().width = maxWidthInPixel;

        requestLayout();
    }

    public void setSaleAndOriginalPriceTag(String salePrice, String originalPrice) {
        // Hiding the single price here mirrors setPriceTag hiding this container.
        mPriceTag.setVisibility(View.GONE);

        mSalePriceTag.setText(salePrice);
        mOldPriceTag.setText(originalPrice);
        // The flag is OR'd onto the existing paint flags, so other flags stay and repeated calls
        // change nothing.
        mOldPriceTag.setPaintFlags(mOldPriceTag.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mSaleAndOriginalPriceTag.setVisibility(View.VISIBLE);
    }
}
