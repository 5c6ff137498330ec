/*
 * Extends DrawerItem to fill in name, price and old-price text views as well as the picture, and
 * any of these views may be absent from the layout.
 */
package com.hm.widget.drawer;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.merch.MerchArticle;

/**
 * A drawer item that also shows the article's name and price, and the old price struck through
 * when the article is reduced (ids drawer_item_textview_name, _price, _oldprice).
 */
public class DrawerItemPrice extends DrawerItem {

    public DrawerItemPrice(Context context) {
        super(context);
    }

    public DrawerItemPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArticle(MerchArticle article, int position) {
        // Hands image, prices and position to the overload below, then sets the name.
        setArticle(article.getImageUrl(), article.getPrice(), article.getOldPrice(), article.isMultiPrice(), position);
        TextView name = (TextView) findViewById(R.id.drawer_item_textview_name);
        if (name != null) {
            name.setText(article.getName());
        }
    }

    public void setArticle(String imageUrl, String price, String oldPrice, boolean multiPrice, int position) {
        // The parent stores the position and loads the picture first.
        setArticle(imageUrl, position);
        TextView priceView = (TextView) findViewById(R.id.drawer_item_textview_price);
        TextView oldPriceView = (TextView) findViewById(R.id.drawer_item_textview_oldprice);
        if (priceView != null) {
            priceView.setText(price);
        }
        if (oldPriceView != null) {
            // The old price is hidden when it is empty or when the article has several prices, so
            // a multi-price article never shows a struck-through price.
            if (TextUtils.isEmpty(oldPrice) || multiPrice) {
                oldPriceView.setVisibility(View.GONE);
            } else {
                oldPriceView.setText(oldPrice);
                // Adds the strike-through flag to the existing flags instead of replacing them.
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Set visible again because a reused view may have been hidden for a previous
                // article.
                oldPriceView.setVisibility(View.VISIBLE);
            }
        }
    }
}
