/*
 * Product viewer cell for pending orders that overrides only how the price is drawn. The current
 * price is always shown. When an old price exists, the current price turns red and the old price
 * appears struck through; otherwise the current price is dark and the old price is hidden.
 */
package com.hm.features.myhm.pendingorders;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.ProductViewerItem;

public class PendingOrderProductViewerItem extends ProductViewerItem {

    public PendingOrderProductViewerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setPrice() {
        final Product product = getProduct();
        final TextView priceView = (TextView) findViewById(R.id.abstract_viewer_image_textview_price);
        priceView.setText(product.getPrice());
        final TextView oldPriceView = (TextView) findViewById(R.id.abstract_viewer_image_textview_oldprice);
        // The inner price layout is forced visible here whatever state it had before.
        findViewById(R.id.abstract_viewer_image_layout_price_inner).setVisibility(View.VISIBLE);
        String oldPrice = product.getOldPrice();
        // Null or "" means there is no reduced price.
        if (oldPrice == null || "".equals(oldPrice)) {
            priceView.setTextColor(getContext().getResources().getColor(R.color.text_dark_normal));
            oldPriceView.setVisibility(View.GONE);
        } else {
            priceView.setTextColor(getContext().getResources().getColor(R.color.text_red_normal));
            oldPriceView.setText(oldPrice);
            // OR-ing keeps the paint flags already set and adds strike-through.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceView.setVisibility(View.VISIBLE);
        }
    }
}
