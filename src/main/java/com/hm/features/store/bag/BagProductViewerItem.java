/*
 * Fills the price area of a bag page from the bound product's bag entry instead of the general
 * product data. A non-empty old price turns the current price red and shows the old price struck
 * through. With no old price, the current price is dark and the old price is hidden.
 */
package com.hm.features.store.bag;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.productview.ProductViewerItem;

public class BagProductViewerItem extends ProductViewerItem {

    private Context mContext;

    public BagProductViewerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void setPrice() {
        BagProduct product = (BagProduct) getProduct();
        // With no product bound yet, the price views keep whatever they showed before.
        if (product == null) {
            return;
        }
        BagEntry bagItem = product.getBagEntry();
        TextView priceText = (TextView) findViewById(R.id.abstract_viewer_image_textview_price);
        priceText.setText(bagItem.getItemPrice());
        TextView oldPrice = (TextView) findViewById(R.id.abstract_viewer_image_textview_oldprice);
        // The inner price layout is made visible on every bind, whichever price branch follows.
        findViewById(R.id.abstract_viewer_image_layout_price_inner).setVisibility(View.VISIBLE);

        String oldPriceString = bagItem.getOldItemPrice();
        if (oldPriceString != null && !"".equals(oldPriceString)) {
            priceText.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
            oldPrice.setText(oldPriceString);
            // OR-ing the flag keeps the text view's existing paint flags while adding the
            // strike-through.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPrice.setVisibility(View.VISIBLE);
        }
        else {
            priceText.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
            oldPrice.setVisibility(View.GONE);
        }
        // This text is underlined and made visible only when the feature is on, and is not changed
        // otherwise.
        if (isVersandkostEnabled()) {
            TextView versandkost = (TextView) findViewById(R.id.abstract_viewer_image_textview_versandkost);
            versandkost.setVisibility(View.VISIBLE);
            versandkost.setPaintFlags(versandkost.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

    }
}
